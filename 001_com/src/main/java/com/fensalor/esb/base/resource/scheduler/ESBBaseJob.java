/*
 * Runs one JobInfo definition as a Quartz cron job. The constructor derives the job and trigger
 * names and groups from the definition. start builds a JobDetail whose data map carries the
 * service identity and the caller's args, registers it with a cron trigger and starts the
 * scheduler; stop unschedules and deletes that same job and trigger pair. The isStart flag records
 * whether start completed, and both start and stop are synchronized around it. The scheduler
 * factory is either a new StdSchedulerFactory or the one StdSchedulerFactoryManager returns for a
 * module type.
 */
package com.fensalor.esb.base.resource.scheduler;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.scheduler.model.JobInfo;

import java.io.Serializable;
import java.util.Map;

import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 所有作业的基类
 *
 */
public class ESBBaseJob implements IJob {

	/**
	 * Keys under which doStart stores the definition fields and the caller's args in the
	 * JobDataMap, so the running job class can read them back by these names.
	 */
	public static final String ARGS = "ARGS";
	public static final String SERVICE_TYPE = "Service_Type";
	public static final String SERVICE_ID = "Service_ID";
	public static final String SERVICE_NAME = "Service_Name";
	public static final String OPERATION_NAME = "Operation_Name";
	public static final String JOB_NAME = "Job_Name";
	public static final String JOB_ID = "Job_ID";

	private StdSchedulerFactory schedulerFactory;

	private Scheduler sched;

	private JobInfo jobInfo;
	private String jobName;
	private String jobGroup;
	private String triggerName;
	private String triggerGroup;

	private boolean isStart = false;

	public ESBBaseJob(JobInfo job) {
		this.jobInfo = job;
		// The name is concatenated with the id: name "sync" and id "12" give job "sync12" and
		// trigger "sync12_trigger". Groups get the service type's enum name plus "Jobs" or
		// "Triggers".
		this.jobName = jobInfo.getName() + jobInfo.getId();
		this.triggerName = jobName + "_trigger";
		this.jobGroup = jobInfo.getServiceType().name() + "Jobs";
		this.triggerGroup = jobInfo.getServiceType().name() + "Triggers";
		this.schedulerFactory = new StdSchedulerFactory();
	}

	public ESBBaseJob(JobInfo job, StdSchedulerFactoryManager.ModuleType moduleType) {
		this.jobInfo = job;
		this.jobName = jobInfo.getName() + jobInfo.getId();
		this.triggerName = jobName + "_trigger";
		this.jobGroup = jobInfo.getServiceType().name() + "Jobs";
		this.triggerGroup = jobInfo.getServiceType().name() + "Triggers";

		this.schedulerFactory = StdSchedulerFactoryManager.getSchedulerFactory(moduleType);
	}

	/**
	 * The job must be added before the trigger is scheduled, because the trigger points at the job
	 * only by name and group. addJob with replace=true overwrites a stored job of the same name.
	 * isStart becomes true only after every step succeeds, so any exception leaves it false.
	 */
	private void doStart(Class jobClass, Map<String, ? extends Serializable> args) throws Exception {

		// The group is built the same way as jobGroup, and the trigger created below refers to
		// jobGroup, so the two expressions must stay equal.
		JobDetail job = new JobDetail(jobName, jobInfo.getServiceType().name() + "Jobs", jobClass);

		JobDataMap map = job.getJobDataMap();
		map.put(SERVICE_TYPE, jobInfo.getServiceType());
		map.put(SERVICE_ID, jobInfo.getServiceId());
		map.put(SERVICE_NAME, jobInfo.getServiceName());
		map.put(OPERATION_NAME, jobInfo.getOperationName());
		map.put(JOB_NAME, jobInfo.getName());
		map.put(JOB_ID, jobInfo.getId());

		map.put(ARGS, args);

		CronTrigger trigger = new CronTrigger(triggerName, triggerGroup, jobName, jobGroup,
				jobInfo.getCronExpression());
		sched = schedulerFactory.getScheduler();
		sched.addJob(job, true);
		sched.scheduleJob(trigger);

		sched.start();
		isStart = true;
	}

	@Override
	public JobInfo getDefinition() {

		return jobInfo;
	}

	@Override
	public boolean isStarted() {
		return isStart;
	}

	@Override
	public synchronized <T extends Job> void start(Class<T> jobClass,
			Map<String, ? extends Serializable> args) throws ESBException {
		if (isStarted())
			return;

		if (!isStart) {
			try {
				// Any failure from building, adding, scheduling or starting is wrapped as a
				// CONF_SCHEDULE ESBException that carries the original cause.
				doStart(jobClass, args);
			} catch (Exception e) {
				throw new ESBException(ExceptionCode.CONF_SCHEDULE, e);
			}
		}
	}

	@Override
	public synchronized void stop() throws ESBException {
		// This does nothing unless start succeeded. When the scheduler is already shut down,
		// removal is skipped but isStart is still reset. A SchedulerException is rethrown with
		// only a message, without its cause.
		if (isStart) {
			try {
				if (sched != null) {
					if (!sched.isShutdown()) {
						sched.unscheduleJob(triggerName, triggerGroup);
						sched.deleteJob(jobName, jobGroup);
					}
				}
				isStart = false;
			} catch (SchedulerException e) {
				throw new ESBException(ExceptionCode.CONF_SCHEDULE, "fail to stop schedule.");
			}
		}
	}

}
