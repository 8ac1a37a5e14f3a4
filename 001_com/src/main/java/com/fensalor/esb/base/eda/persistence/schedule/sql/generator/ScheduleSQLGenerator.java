/*
 * Builds a parameterized nine-column insert into the schedule log table from a ScheduleEvent. The
 * ID comes from the event itself and the remaining values from its EDAScheduleLog.
 */
package com.fensalor.esb.base.eda.persistence.schedule.sql.generator;

import com.fensalor.esb.base.eda.persistence.jdbc.model.SQLInfo;
import com.fensalor.esb.base.eda.persistence.schedule.model.ScheduleEvent;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleSQLGenerator implements IScheduleSQLGenerator {
	@Override
	public SQLInfo genInsertLogSQLInfo(ScheduleEvent log){
		SQLInfo info = new SQLInfo();
		String sql = null;
		Object[] params = null;
	
		StringBuilder builder = new StringBuilder("insert into ");
		builder.append(TABLE_SCHEDULE_LOG);
		builder.append(" (ID,SERVICE_ID,SERVICE_TYPE,SERVICE_NAME,");
		builder.append("JOB_ID,JOB_NAME,INVOKE_TIME,FAILED_MSG,FAILED_FLAG) values");
		builder.append(" (?,?,?,?,?,?,?,?,?)");
		
		Timestamp invokeTime = null;
		// A log without an invoke time is stamped with the current time, so INVOKE_TIME is never
		// bound as null.
		if(log.getEdaScheduleLog().getInvokeTime()==null){
			invokeTime = new Timestamp(new Date().getTime());
		}else{
			invokeTime = log.getEdaScheduleLog().getInvokeTime();
		}
		// Values must be added in the same order as the column list above; moving one shifts every
		// later binding.
		List<Object> params1 = new ArrayList<>();
		// The row ID is the event's UUID, not an ID held by the log record.
		params1.add(log.getId());
		params1.add(log.getEdaScheduleLog().getServiceId());
		params1.add(log.getEdaScheduleLog().getServiceType());
		params1.add(log.getEdaScheduleLog().getServiceName());
		params1.add(log.getEdaScheduleLog().getJobId());
		params1.add(log.getEdaScheduleLog().getJobName());
		params1.add(invokeTime);
		params1.add(log.getEdaScheduleLog().getFailedMsg());
		params1.add(log.getEdaScheduleLog().getFailedFlag());
		
		sql = builder.toString();
		params = params1.toArray(new Object[0]);
		
		info.setParams(params);
		info.setSql(sql);

		return info;
		
	}
}
