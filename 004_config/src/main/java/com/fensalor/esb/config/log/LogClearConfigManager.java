/*
 * Schedules periodic deletion of old log rows for each resource type using Quartz, and keeps the
 * settings in log-manager-job.xml under the server home. start() reads that file into infoList and
 * schedules each entry marked to start. Later, startLogClearJob and stopLogClearJob replace or
 * remove a resource's cron job and write the change back to the file. When a trigger fires, LogJob
 * calls deleteResourceLogBeforeTime, which opens a system connection and runs the DELETE
 * statements for the resource type, with the cutoff timestamp as their only parameter. The
 * started-map and the isStartFromServer flag are static, so every instance shares them.
 */
package com.fensalor.esb.config.log;

import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.logging.model.LogJobInfo;
import com.fensalor.esb.base.logging.model.LogJobInfoList;
import com.fensalor.esb.base.monitor.ILogClearConfigManager;
import com.fensalor.esb.base.resource.scheduler.model.JobInfo;
import com.fensalor.esb.base.resource.scheduler.model.QuartzModel;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class LogClearConfigManager implements ILogClearConfigManager {
	/**
	 * Resolved once when the class loads; reading and writing the job list both use this one file.
	 */
	private final static String CONFIG_PATH = Config.getFensalorHome() + File.separator
			+ "config" + File.separator + "log-manager-job.xml";
	
	/**
	 * The scheduler, the factory, the trigger name and the job detail name are overwritten by
	 * every start or stop call, so they describe only the most recent call.
	 */
	private Scheduler scheduler;
	private StdSchedulerFactory stdSchedulerFactory;
	
	/**
	 * 触发器名称
	 */
	private String triggerName;
	
	
	/**
	 * 工作组名称
	 */
	private String schedulerGroupName = "logJobGroupName";
	
	/**
	 * JobDetail名称
	 */
	private String jobDetailName;
	
	/**
	 * In-memory copy of the file's job list. updateToFile edits it and writes all of it back, so
	 * start or getInfoList must load it before a job is started or stopped.
	 */
	private LogJobInfoList infoList;
	
	private static Logger log = Logger.getLogger(LogClearConfigManager.class.getName());
	
	/**
	 * 是否由服务器启动时起动，在写入文件时使用判断
	 */
	private static boolean isStartFromServer = true;

	/**
	 * Key under which the LogJobInfo is stored in the job data map and read back by LogJob.
	 */
	public static String  LOG_JOB_DETAIL = "logJobDetail";
	
	private static String TRIGGER_NAME_SUFFIX = "_trigger";

	public static String  JOB_DETAIL_NAME_SUFFIX = "_jobDetail";
	
	/**
	 * Records, for each resource type, whether a job is registered, so that a restart first
	 * removes the old trigger and job; a type with no entry counts as not started.
	 */
	private static Map<CategoryType, Boolean> isResourceJobStartedMap = new HashMap<CategoryType, Boolean>();
	
	/**
	 * Only the four resource types put here get a trigger name, and unscheduling looks up the same
	 * names.
	 */
	private static Map<CategoryType, String> resourceTriggerNameMap = new HashMap<CategoryType, String>();
	
	static {
		//初始化部件日志的触发器名称
		resourceTriggerNameMap.put(CategoryType.WS, CategoryType.WS + TRIGGER_NAME_SUFFIX);
		resourceTriggerNameMap.put(CategoryType.MESSAGEFLOW, CategoryType.MESSAGEFLOW + TRIGGER_NAME_SUFFIX);
		resourceTriggerNameMap.put(CategoryType.SCHEDULE, CategoryType.SCHEDULE + TRIGGER_NAME_SUFFIX);
		resourceTriggerNameMap.put(CategoryType.FILE_TRANSFER, CategoryType.FILE_TRANSFER + TRIGGER_NAME_SUFFIX);
	}
	
    /**
     * Each delete statement takes the cutoff time as its single parameter and removes rows at or
     * before that time.
     */
    private static  String DELETE_WS_LOG_SQL ;
    private static  String DELETE_ESB_PROCESS_DATA_LOG_SQL ;
    private static  String DELETE_MESSAGEFLOW_LOG_SQL ; 
    private static  String DELETE_SCHEDULE_LOG_SQL;
    private static  String DELETE_FILE_TRANSFER_LOG_SQL;
    
    static {
        
        DELETE_WS_LOG_SQL = "DELETE FROM EDA_WSINVOKE_LOG WHERE INVOKE_END_TIME <= ?";
        // Removes the process data that belongs to message flow records ending at or before the
        // cutoff. It finds its rows through those records, so it must run before the message flow
        // delete.
        DELETE_ESB_PROCESS_DATA_LOG_SQL = "DELETE FROM ESB_PROCESS_DATA " 
        	+ "  WHERE ESB_PROCESS_DATA.I_ID IN (SELECT "
        	+ " I.I_ID " + " FROM ESB_MF_INFORMATION I"
        	+ " WHERE  I.END_TIME <= ?" + ")";
        DELETE_MESSAGEFLOW_LOG_SQL = "DELETE FROM ESB_MF_INFORMATION WHERE END_TIME <= ?";
        DELETE_SCHEDULE_LOG_SQL = "DELETE FROM EDA_SCHEDULE_LOG WHERE INVOKE_TIME <= ?";
        DELETE_FILE_TRANSFER_LOG_SQL = "DELETE FROM EDA_FILE_TRANSPORT WHERE END_TIME <= ?";
        
    }

	@Override
	public void start() throws ESBException {
		// getLogJobInfos raises a read or parse failure as an ESBException, so the null branch
		// covers only an unmarshal that returns nothing.
		infoList = getLogJobInfos();
		if (infoList == null) {
			log.error("读取配置文件：" + CONFIG_PATH + "出错，无法初始化日志清理相关的调度");
		} else {
			for (LogJobInfo info : infoList.getListJobInfos()) {
				if (info.isNeedStart()) {
					startLogClearJob(info);
				}
			}
		}
		
		// Cleared after the initial scheduling so that later calls to startLogClearJob persist
		// their settings; if reading the file throws, the flag stays set.
		isStartFromServer = false;
	}
	
	private LogJobInfoList getLogJobInfos() throws ESBException {
		LogJobInfoList infoList = null;
		File logJobFile = new File(CONFIG_PATH);
		try {
			infoList = JAXBUtil.unmarshToObjBinding(
					LogJobInfoList.class, logJobFile);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.MONITOR, "初始化日志清理调度信息失败", e);
		}
		
		return infoList;
	}
	
	/**
	 * 重新读取配置文件并返回日志清理调度信息
	 * @return
	 */
	public LogJobInfoList getInfoList() throws ESBException {
		infoList = getLogJobInfos(); //保持文件和内存中信息一致
		return infoList;
	}

	/**
	 * 开始或更新日志清理调度
	 * 
	 * @param logJobInfo
	 * @throws ESBException
	 */
	public void startLogClearJob(LogJobInfo logJobInfo) throws ESBException {
		// Both names are derived from the resource type, so each type has at most one clearing
		// job, and a second call for the same type replaces the first.
		triggerName = resourceTriggerNameMap.get(logJobInfo.getResourceType());
		jobDetailName = logJobInfo.getResourceType() + JOB_DETAIL_NAME_SUFFIX;

		stdSchedulerFactory = new StdSchedulerFactory();
		
		// Converted before the scheduler is touched, so a malformed start time fails before any
		// existing job is removed.
		String cronExpression = parseCronExpression(logJobInfo);  //转为quartz可识别的表达式

		try {
			scheduler = stdSchedulerFactory.getScheduler();
			
			Boolean isStart = isResourceJobStartedMap.get(logJobInfo.getResourceType());
			
			try {
				// Quartz rejects a job or trigger whose name already exists in the group, so an
				// earlier registration must be removed before scheduling again.
				if (isStart != null && isStart) {
					//如果调度已经启动，则暂时停掉，以起动最新的调度
					scheduler.unscheduleJob(triggerName, schedulerGroupName);
					
					scheduler.deleteJob(jobDetailName, schedulerGroupName);
				}
			} catch (SchedulerException e) {
				throw new ESBException(ExceptionCode.BASE_LOG, "停止日志清理调度失败", e);
			}

			/* jobDetail */
			JobDetail jobDetail = new JobDetail(jobDetailName,
					this.schedulerGroupName, LogJob.class);
			jobDetail.getJobDataMap().put(LOG_JOB_DETAIL, logJobInfo); //将调度信息传给LogJob

			/* cronTrigger */
			CronTrigger trigger = null;
			try {
				trigger = new CronTrigger(
						triggerName, this.schedulerGroupName, cronExpression);
			} catch (ParseException e) {
				throw new ESBException(ExceptionCode.BASE_LOG, "解析日志清理调度的表达式失败", e);
			}
			
			/* schedule the job */
			scheduler.scheduleJob(jobDetail, trigger);
			
			/* start the scheduler  */
			scheduler.start();
			
			// Marked only after scheduleJob and start have both succeeded.
			isResourceJobStartedMap.put(logJobInfo.getResourceType(), true);
			
		} catch (SchedulerException e2) {
			throw new ESBException(ExceptionCode.BASE_LOG, "启动日志清理调度失败", e2);
		}
		
		if (!isStartFromServer) {
			//服务器启动时启动调度，不在需要将调度信息写入文件
			updateToFile(logJobInfo);
		}
	}
	
	/**
	 * 写入时将其余的文件信息保持不变
	 * @param logJobInfo
	 * @throws ESBException
	 */
	private void updateToFile(LogJobInfo logJobInfo) throws ESBException {
		// Matches on resource type and overwrites the first matching entry field by field, leaving
		// the other entries untouched. A type not yet in the list is appended, and then the whole
		// list is written to the file.
		boolean isJobExist = false;
		for (LogJobInfo info : infoList.getListJobInfos()) {
			if (logJobInfo.getResourceType() != info.getResourceType()) {
				continue;
			}
				
			info.setNeedStart(logJobInfo.isNeedStart());
			info.setResourceType(logJobInfo.getResourceType());
			info.setDays(logJobInfo.getDays());
			info.setStartTime(logJobInfo.getStartTime());
			
			isJobExist = true;
			
			break;
		}
		
		if (!isJobExist) {
			infoList.getListJobInfos().add(logJobInfo);
		}
		
		File logJobFile = new File(CONFIG_PATH);
		try {
			JAXBUtil.marshToXmlBinding(LogJobInfoList.class, infoList, logJobFile);
		} catch (JAXBException e) {
			throw new ESBException(ExceptionCode.BASE_LOG, "写入日志清理调度信息出错", e);
		}
	}
	
	
	public void stopLogClearJob(LogJobInfo logJobInfo) throws ESBException {
		triggerName = resourceTriggerNameMap.get(logJobInfo.getResourceType());
		jobDetailName = logJobInfo.getResourceType() + JOB_DETAIL_NAME_SUFFIX;
		stdSchedulerFactory = new StdSchedulerFactory();
		
		try {
			scheduler = stdSchedulerFactory.getScheduler();
			//如果调度器已关闭，则不需要删除调度
			if (scheduler != null && !scheduler.isShutdown()) {
				scheduler.unscheduleJob(triggerName, schedulerGroupName);
				scheduler.deleteJob(jobDetailName, schedulerGroupName);
				
				isResourceJobStartedMap.put(logJobInfo.getResourceType(), false);
			}
		} catch (SchedulerException e2) {
			throw new ESBException(ExceptionCode.BASE_LOG, "停止日志清理调度失败", e2);
		}
		
		updateToFile(logJobInfo);
	}
	
	
	@Override
	public void deleteResourceLogBeforeTime(CategoryType resourceType, Timestamp timestamp) throws ESBException{
		// The connection is opened and closed here in every case, while the private overload only
		// runs statements on it.
		Connection conn = null;
		try{
			conn = DataSourceUtil.getSysConnection();
			deleteResourceLogBeforeTime(resourceType, timestamp, conn);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.BASE_LOG, "执行Sql语句出错", e);
		} finally {
			JDBCUtil.close(conn);
		}
	}
	
	
	/**
	 * 删除某资源类型下指定时间之前的日志
	 * 
	 * @param resourceType
	 * @param timestamp
	 * @param conn
	 * @throws ESBException 
	 */
	private static void deleteResourceLogBeforeTime(CategoryType resourceType, Timestamp timestamp, Connection conn) throws ESBException {
		StringBuilder sql = new StringBuilder();
		// Types other than the four handled cases reach default and delete nothing.
		switch (resourceType) {
			case WS:
				sql.append(DELETE_WS_LOG_SQL);
				executeSql(timestamp, sql, conn);
				break;
			case MESSAGEFLOW:
				executeBatchSql(timestamp, conn);
				break;
			case SCHEDULE:
				sql.append(DELETE_SCHEDULE_LOG_SQL);
				executeSql(timestamp, sql, conn);
				break;
			case FILE_TRANSFER:
				sql.append(DELETE_FILE_TRANSFER_LOG_SQL);
				executeSql(timestamp, sql, conn);
				break;
			default:
				break;
		};
	}
	
	private static void executeSql(Timestamp timestamp, StringBuilder sql, Connection conn) throws ESBException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql.toString());
			ps.setTimestamp(1, timestamp);
			ps.execute();
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.BASE_LOG, "执行SQL语句出错：" + sql.toString(), e);
		} finally {
			JDBCUtil.close(ps);
		}
	}
	
	/**
	 * 执行存在外键依赖关系的删除语句，按先子表后父表的顺序逐条执行
	 */
	private static void executeBatchSql(Timestamp timestamp, Connection conn) throws ESBException {
		PreparedStatement ps = null;
		// Holds the statement currently running, so that the error message names the one that
		// failed.
		String sql = "";
		try {
			sql = DELETE_ESB_PROCESS_DATA_LOG_SQL;
			ps = conn.prepareStatement(sql);
			ps.setTimestamp(1, timestamp);
			ps.executeUpdate();
			
			JDBCUtil.close(ps);  //先删除子表的数据，再删除父表的数据
			
			// Runs second. If the parent rows were deleted first, the child delete's subquery
			// would match nothing and those process data rows would be left behind.
			sql = DELETE_MESSAGEFLOW_LOG_SQL;
			ps = conn.prepareStatement(sql);
			ps.setTimestamp(1, timestamp);
			ps.executeUpdate();
			
			JDBCUtil.close(ps);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.BASE_LOG, "执行SQL语句出错：" + sql, e);
		} finally {
			JDBCUtil.close(ps);
		}
	}
	
	/**
	 * 将调度信息转为quartz可识别的表达式
	 * 
	 * @param logJobInfo
	 * @return
	 */
	private String parseCronExpression(LogJobInfo logJobInfo) {
		String cronExpression = "*0 0 0 * * ?";  //默认表达式，随后按开始时间重新生成
				
		QuartzModel quartzModel = new QuartzModel(cronExpression,JobInfo.ExprType.TIMING);
		quartzModel.setEveryDay(true);
		// Expects the start time as hour:minute; for example, "02:30" gives hour 2 and minute 30
		// for a daily trigger. A value with no colon or with non-numeric parts throws a runtime
		// exception.
		String dateTimeFields[] = logJobInfo.getStartTime().split(":");  //hour:minute
		quartzModel.setDefineStartHour(Integer.valueOf(dateTimeFields[0]));
		quartzModel.setDefineStartMinute(Integer.valueOf(dateTimeFields[1]));
		cronExpression = quartzModel.getCronExpression();
		
		return cronExpression;
	}
	
}
