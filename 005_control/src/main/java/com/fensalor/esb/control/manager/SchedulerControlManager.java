/*
 * Keeps the scheduled jobs active in this JVM in one static map keyed by job id, shared by every
 * instance, and starts, stops and restarts them. setup asks the configuration server for the jobs
 * marked active and start-with-ESB, then stops any running copy of each before starting a fresh
 * one. clear stops every job in the map and empties it. The public deploy and schedule methods all
 * funnel into the private static start and stop. Those two update the map only after the job's own
 * start or stop call returns, so the map holds exactly the jobs whose start returned and whose
 * stop has not.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.scheduler.ESBBaseJob;
import com.fensalor.esb.base.resource.scheduler.ISchedulerConfigManager;
import com.fensalor.esb.base.resource.scheduler.ISchedulerControlManager;
import com.fensalor.esb.base.resource.scheduler.StdSchedulerFactoryManager;
import com.fensalor.esb.base.resource.scheduler.model.JobInfo;
import com.fensalor.esb.control.task.ScheduleFlowTask;
import com.fensalor.logging.Logger;
import com.fensalor.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SchedulerControlManager implements ISchedulerControlManager {
	private static final Logger logger = Logger.getLogger(SchedulerControlManager.class.getName());

	/**
	 * 放置所有已经被激活的Job
	 */
	private static Map<String, ESBBaseJob> activedJobsMap = new ConcurrentHashMap<String, ESBBaseJob>();
	/**
	 * 取消发布，停止指定Job
	 */
	public void undeploy(String jobId) throws ESBException {
 		// An id not in the map is ignored silently, unlike stopSchedule, which logs a warning.
 		stop(jobId);
	}
	
	/**
	 * 启动调度控制器，初始化Job
	 */
	public static void setup() {
		try {
			// If the configuration server cannot be reached, getConfigManager returns null and the
			// next line throws, which the catch below logs.
			ISchedulerConfigManager sCM=getConfigManager();
			List<JobInfo> list = sCM.listActivedAndStartWithESBJobInfos();
			for (JobInfo job : list) {
				// Stopping first removes any entry for this id, so start does not reject it as a
				// duplicate; an exception for one job ends the loop, leaving later jobs unstarted.
				stop(job.getId());
				start(job);// Start方法也会对重复启动进行判断
			}
		} catch (Throwable e) {
			logger.error("调度控制器启动失败，请查看配置服务器是否正常启动", e);
		}
	}
	
	public static void clear(){
		try {
			for(ESBBaseJob jobBase :activedJobsMap.values()){
				try {
					// Each stop is caught on its own so one failing job does not keep the rest
					// from being stopped.
					jobBase.stop();
				} catch (Throwable e) {
					logger.error("停止作业失败", e);
				}
			}
			// A job whose stop throws is logged, and the remaining jobs are still stopped before
			// the map is cleared.
			activedJobsMap.clear();
		} catch (Throwable e) {
			logger.error("启动调度控制器失败", e);
		}
	}
	
	/**
	 * 更新调度器
	 * 若作业未激活，则不动作，若已激活，则停止->启动
	 * 
	 * @param jobInfo
	 * @throws ESBException
	 */
	public void update(JobInfo jobInfo) throws ESBException {
		// 判断作业是否开启了调度，只有开启了调度，才需要停止->启动，否则什么都不用做
		if (activedJobsMap.containsKey(jobInfo.getId())) {
			// 先暂停作业调度
			stopSchedule(jobInfo.getId());
			// 重新启动激活调度器
			startSchedule(jobInfo);
		}
	}

	/**
	 * 启动作业调度
	 * @param jobInfo
	 * @throws ESBException 
	 */
	public void startSchedule(JobInfo jobInfo) throws ESBException {
		start(jobInfo);
	}

	private static void start(JobInfo jobInfo)throws ESBException {
		try {
			// 判断JobInfo是否已经存在activedJobMap中，若存在则抛出异常
			if (activedJobsMap.containsKey(jobInfo.getId())) {
				// Caught by the catch below, logged and rewrapped, so the caller sees
				// CONF_SCHEDULE with this exception as its cause.
				throw new ESBException(ExceptionCode.CONF_SCHEDULE,"重复激活：Job:" + jobInfo.getName() + " 已经被激活");
			}
			ESBBaseJob job = new ESBBaseJob(jobInfo,StdSchedulerFactoryManager.ModuleType.MonitorSchedule);
			// The map entry is added only after this returns, so a failed start leaves no entry
			// and the job can be started again.
			job.start(ScheduleFlowTask.class,null);
			// 将其添加到激活的任务map中
			activedJobsMap.put(jobInfo.getId(), job);
		} catch (Exception e) {
			logger.error("",e);
			throw new ESBException(ExceptionCode.CONF_SCHEDULE,e);
		}
	}

	/**
	 * 停止作业调度
	 * @param jobId
	 * @throws ESBException 
	 */
	public void stopSchedule(String jobId) throws ESBException {
		// 判断JobId是否在activedJobMap中不存在，若不存在则记录警告并返回
		if (!activedJobsMap.containsKey(jobId)) {
			logger.warning("指定停止的JobId不存在");
			return;
		}
		stop(jobId);
	}
	private static void stop(String jobId)throws ESBException{
		if (activedJobsMap.containsKey(jobId)) {
			// If stop throws, the entry stays in the map, and later starts for the same id are
			// rejected as duplicates.
			activedJobsMap.get(jobId).stop();
			// 将其移除激活的任务map中
			activedJobsMap.remove(jobId);
		}	
	}

	/**
	 * Returns null when the configuration server interface cannot be obtained; the error is only
	 * logged.
	 */
	private static ISchedulerConfigManager getConfigManager() {
		try {
			ISchedulerConfigManager sCM = InterfaceManager.getDefault().getConfigurationServer().getSchedulerConfigManager();
			return sCM;
		} catch (IOException e) {
			logger.error("",e);
		}		
		return null;
	}
}
