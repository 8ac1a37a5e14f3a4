/*
 * Deletes the distribution record for the route and service id named in the event. After that, the
 * service no longer counts as distributed to that route, and later add or task-change processing
 * can send it there again.
 */
package com.fensalor.esb.sr.event.handler.distribute;

import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.event.distribute.DistributeServiceRefuseEvent;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.sr.event.handler.SREventHandler;
import com.fensalor.esb.sr.mbean.SRService;

import java.sql.Connection;
import java.sql.SQLException;

public class DistributeServiceRefuseHandler extends SREventHandler<DistributeServiceRefuseEvent>{
	@Override
	protected void process(DistributeServiceRefuseEvent event)
			throws SRException {
		String sql = "DELETE FROM SR_DISTRIBUTE_SERVICES WHERE ROUTE_NAME = ? AND WS_ID = ? ";
		Connection conn = null;
		try{
			conn = SRService.createConnection();
			JDBCUtil.execute(conn, sql,event.getRouteName(),event.getServiceId());
		}catch (SQLException e) {
			throw new SRException("删除分发记录失败，服务ID：" + event.getServiceId(), e);
		} finally {
			JDBCUtil.close(conn);
		}
	}

}
