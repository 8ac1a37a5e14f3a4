/*
 * Maps each row of the file-transport log query into an EDAFileTransport, as the paged log listing
 * in FileTransLogConfigManager requires. It copies columns one by one and derives a speed when the
 * stored one is zero.
 */
package com.fensalor.esb.config.filetrans.log;

import com.fensalor.esb.base.common.wrapper.ResultSetWrapper;
import com.fensalor.esb.base.constant.MQFileTransConstant;
import com.fensalor.esb.base.resource.filetrans.log.model.EDAFileTransport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件传输日志包装类
 *
 */
public class FileTransWrapper implements ResultSetWrapper<List<EDAFileTransport>> {

	@Override
	public List<EDAFileTransport> convert(ResultSet rs) throws SQLException {
		List<EDAFileTransport> list = new ArrayList<EDAFileTransport>();
		EDAFileTransport bean = null;

		while (rs.next()) {
			bean = new EDAFileTransport();
			bean.setId(rs.getString("ID"));
			bean.setPoolName(rs.getString("POOL_NAME"));
			bean.setRouteLink(rs.getString("ROUTE_LINK"));
			bean.setFileName(rs.getString("FILE_NAME"));
			bean.setFileSize(rs.getLong("FILE_SIZE"));
			bean.setFilePath(rs.getString("FILE_PATH"));

			// The status is stored as its description text, the same text the log query filters
			// on, and is turned back into the enum here.
			bean.setFileStatus(MQFileTransConstant.getTransFileStatusByDesc(rs.getString("FILE_STATUS")));

			bean.setCurrentBytes(rs.getLong("CURRENT_BYTES"));
			// getInt returns 0 for SQL NULL as well, so a missing speed is also derived: timing
			// runs from SEND_TIME when present, else START_TIME, to END_TIME.
			if (rs.getInt("SPEED") == 0) {
				Timestamp startTime = (rs.getTimestamp("SEND_TIME") == null) ? rs.getTimestamp("START_TIME")
						: rs.getTimestamp("SEND_TIME");
				bean.setSpeed(calculateSpeed(startTime, rs.getTimestamp("END_TIME"), rs.getLong("FILE_SIZE")));
			} else {
				bean.setSpeed(rs.getInt("SPEED"));
			}

			bean.setNodeName(rs.getString("NODE_NAME"));
			bean.setSendTime(rs.getTimestamp("SEND_TIME"));
			bean.setStartTime(rs.getTimestamp("START_TIME"));
			bean.setEndTime(rs.getTimestamp("END_TIME"));
			bean.setLocation(rs.getString("LOCATION"));

			bean.setCallerName(rs.getString("CALLER_NAME"));
			bean.setCallerType(rs.getString("CALLER_TYPE"));

			byte[] exception = rs.getBytes("EXCEPTION_MSG");
			if (exception != null) {
				// Decoded with the platform default charset.
				bean.setExceptionMsg(new String(exception));
			} else {
				bean.setExceptionMsg(null);
			}

			list.add(bean);
		}

		return list;
	}

	/**
	 * Gives bytes per second: 5,000,000 bytes over 2,000 ms gives 5,000,000 × 1000 / 2000 =
	 * 2,500,000. A missing time, an end before the start, or zero elapsed time makes it return the
	 * file size itself.
	 */
	private int calculateSpeed(Timestamp startTime, Timestamp endTime, long fileSize) {
		if (endTime == null || startTime == null || endTime.before(startTime)) {
			return (int) fileSize;
		}
		long milliseconds = endTime.getTime() - startTime.getTime();
		if (milliseconds == 0) {
			return (int) fileSize;
		} else {
			return (int) (fileSize * 1000 / milliseconds);
		}
	}
}
