/*
 * Produces SQL text and bound parameters for the web-service invoke log: a nineteen-column insert
 * for one event, and a select whose WHERE clause is assembled from whichever filters are present.
 * Each method returns a fresh SQLInfo holding the SQL and its parameters.
 */
package com.fensalor.esb.base.eda.persistence.wsinvokelog.sql.generator;

import com.fensalor.esb.base.eda.persistence.jdbc.model.SQLInfo;
import com.fensalor.esb.base.eda.persistence.wsinvokelog.model.WSInvokeEvent;
import com.fensalor.esb.base.util.lang.StringUtil;

import java.sql.Timestamp;

public class WSInvokeLogSQLGenerator implements IWSInvokeLogSQLGenerator {

	@Override
	public SQLInfo genInsertLogSQLInfo(WSInvokeEvent log) {
		SQLInfo info = new SQLInfo();
		String sql = null;
		Object[] params = null;
		
		StringBuilder builder = new StringBuilder("INSERT INTO ").append(TABLE_WSINVOKE_LOG);
		builder.append(" (ID,WS_URL,SERVICE_NAME,REMOTE_IP,REMOTE_PORT,PARAMETER,INVOKE_START_TIME,INVOKE_END_TIME,USER_ID,MESSAGE_ID,INVOKE_STATE,INVOKE_EXCEPTION,SERVICE_ID,SERVICE_TYPE, ORIGINAL_ROUTER_NAME, ORIGINAL_SERVICE_ID,RESPONSE_TIME,REQUEST_DATA_SIZE,RESPONSE_DATA_SIZE) VALUES");
		builder.append(" (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		// The nineteen values follow the column order above one for one. Both start and end times
		// go through Timestamp.valueOf, which throws on null, so an event lacking either time
		// fails here.
		params = new Object[] {log.getId(),log.getWsUrl(),log.getServiceName(),log.getRemoteIp(),log.getRemotePort(),log.getParameter(),
				Timestamp.valueOf(log.getInvokeStartTime()),Timestamp.valueOf(log.getInvokeEndTime()),
				log.getUserId(),log.getMessageId(),log.getInvokeState(),log.getInvokeExceptionDetail(),log.getServiceId(),log.getServiceType(),
				log.getOriginalRouterName(),log.getOriginalServiceId(),log.getResponseTime(),log.getRequestDataSize(),log.getResponseDataSize()};
		sql = builder.toString();
		info.setParams(params);
		info.setSql(sql);

		return info;
	}

	@Override
	public SQLInfo getAllInvokeLogSQLInfo(String serviceName, Timestamp startTime,
			Timestamp endTime) {
		SQLInfo info = new SQLInfo();
		String sql = null;
		Object[] params = null;
		StringBuilder builder = new StringBuilder("SELECT * FROM ").append(TABLE_WSINVOKE_LOG);
		// Each combination of name, start and end gets its own clause, with parameters in
		// placeholder order. For example, a name plus only an end time gives "SERVICE_NAME = ? and
		// INVOKE_START_TIME <= ?" with {name, end}. Both bounds are inclusive and test only the
		// start time.
		if(!StringUtil.isNullOrEmpty(serviceName)){
			if(startTime!=null){
				if(endTime!=null){
					builder.append(" where SERVICE_NAME = ? and INVOKE_START_TIME >= ? and INVOKE_START_TIME <= ?");
					params = new Object[] {serviceName,startTime,endTime };
				}else{
					builder.append(" where SERVICE_NAME = ? and INVOKE_START_TIME >= ? ");
					params = new Object[] {serviceName,startTime};
				}
			}else{
				if(endTime!=null){
					builder.append(" where SERVICE_NAME = ? and INVOKE_START_TIME <= ?");
					params = new Object[] {serviceName,endTime };
				}else{
					builder.append(" where SERVICE_NAME = ? ");
					params = new Object[] {serviceName};
				}
			}
		}else{
			// An empty or null name drops the name filter entirely rather than matching empty
			// names.
			if(startTime!=null){
				if(endTime!=null){
					builder.append(" where INVOKE_START_TIME >= ? and INVOKE_START_TIME <= ?");
					params = new Object[] {startTime,endTime };
				}else{
					builder.append(" where INVOKE_START_TIME >= ?");
					params = new Object[] {startTime};
				}
			}else{
				// With no name, start or end, no clause is added and params stays null, so the
				// query returns every row.
				if(endTime!=null){
					builder.append(" where INVOKE_START_TIME <= ?");
					params = new Object[] {endTime,};
				}
			}
		}
		
		sql = builder.toString();
		info.setParams(params);
		info.setSql(sql);

		return info;
	}

}
