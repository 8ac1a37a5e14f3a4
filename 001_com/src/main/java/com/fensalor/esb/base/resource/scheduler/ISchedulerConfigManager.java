package com.fensalor.esb.base.resource.scheduler;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.eda.persistence.schedule.model.ScheduleEvent;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.scheduler.model.JobInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

/**
 * Scheduler Config 管理器接口
 *
 */
@ImplClass(className = "com.fensalor.esb.config.scheduler.SchedulerConfigManager", aopListenerClass=ESBAopListener.class)
public interface ISchedulerConfigManager {

	/**
	 * 发布调度
	 * @param jobInfo
	 * @throws ESBException
	 */
	void deploy(JobInfo jobInfo) throws ESBException;

	/**
	 * 更新调度
	 *
	 * @param jobInfo
	 * @throws ESBException
	 */
	void update(JobInfo jobInfo) throws ESBException;

	/**
	 * 取消发布调度
	 *
	 * @param jobId
	 * @throws ESBException
	 */
	void undeploy(String jobId) throws ESBException;

	/**
	 * 启动调度
	 *
	 * @param jobId
	 * @throws ESBException
	 */
	void startSchedule(String jobId) throws ESBException;

	/**
	 * 停止调度
	 *
	 * @param jobId
	 * @throws ESBException
	 */
	void stopSchedule(String jobId) throws ESBException;

	/**
	 * 列出所有调度信息
	 *
	 * @return
	 * @throws ESBException
	 */
	List<JobInfo> listJobInfos() throws ESBException;

	/**
	 * 查找调度
	 *
	 * @param jobId
	 * @return
	 * @throws ESBException
	 */
	JobInfo lookupJobInfo(String jobId) throws ESBException;

	/**
	 * 列出所有可用的调度。
	 *
	 * @return
	 * @throws ESBException
	 */
	List<JobInfo> listActivedAndStartWithESBJobInfos() throws ESBException;

	/**
	 * 当调度执行时发送调度EDA。
	 * @param event
	 * @throws ESBException
	 */
	void sendEDA(ScheduleEvent event) throws ESBException;
}
