/*
 * Runs as the Quartz job for each resource's log clearing. It reads the LogJobInfo that
 * startLogClearJob placed in the job data, turns its day count into a cutoff time, and asks the
 * local ILogClearConfigManager service to delete that resource's logs up to the cutoff.
 */
package com.fensalor.esb.config.log;

import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.logging.model.LogJobInfo;
import com.fensalor.esb.base.monitor.ILogClearConfigManager;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class LogJob implements Job{

	@Override
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		JobDetail jobDetail = context.getJobDetail();
		JobDataMap jobDataMap = jobDetail.getJobDataMap();
		LogJobInfo logJobInfo = (LogJobInfo)jobDataMap.get(LogClearConfigManager.LOG_JOB_DETAIL);
		
		// Quartz builds this job instance itself, so the manager is looked up as a local service
		// on every run.
		ILogClearConfigManager logClearManager = CommInvoker.getLocalService(ILogClearConfigManager.class);
		
		try {
			Date date = getIntervalBeforeCurrentTime(logJobInfo.getDays());
			
			Timestamp timestamp = new Timestamp(date.getTime());
			
			CategoryType resourceType = logJobInfo.getResourceType();
			
			logClearManager.deleteResourceLogBeforeTime(resourceType, timestamp);
		} catch (Exception e) {
			// Any failure, including a parse error from the cutoff calculation, is rethrown to
			// Quartz as a JobExecutionException.
			throw new JobExecutionException(e);
		}
	}
	
	
	/**
	  * 获取过期时间点
	  * @param interval_Days  距离当前时间点，往过去推N天数
	  * @return 过期时间点，精度为毫秒（格式：yyyy-MM-dd HH:mm:ss:SSS）
	  * @throws ParseException
	  */
	public static Date getIntervalBeforeCurrentTime(long interval_Days) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		String resultTime = "";
		Date beforeTime = new Date();
		// For 7 days the cutoff is 604,800,000 ms before now, and the format and parse round trip
		// keeps millisecond precision. A negative count leaves the string empty, so the parse
		// throws ParseException.
		if (interval_Days >= 0) {
			long beforeTime_millisecond = System.currentTimeMillis() -
					interval_Days * 24 * 60 * 60 * 1000;
			beforeTime.setTime(beforeTime_millisecond);
			resultTime = formatter.format(beforeTime);
		}

		return formatter.parse(resultTime);
	}

}
