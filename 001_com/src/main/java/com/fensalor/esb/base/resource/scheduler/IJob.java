package com.fensalor.esb.base.resource.scheduler;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.scheduler.model.JobInfo;

import java.io.Serializable;
import java.util.Map;

import org.quartz.Job;

/**
 * 作业接口
 *
 */
public interface IJob {

	/**
	 * 获取作业的持久化定义
	 *
	 * @return 持久化定义
	 */
	JobInfo getDefinition();

	/**
	 * 停止作业
	 *
	 * @throws ESBException
	 */
	void stop() throws ESBException;

	/**
	 * 启动作业
	 *
	 * @param jobClass
	 *            继承自Job的Class
	 * @param args
	 *            作业执行的参数
	 * @throws ESBException
	 */
	<T extends Job> void start(Class<T> jobClass, Map<String, ? extends Serializable> args) throws ESBException;

	/**
	 * 是否调度已经启动
	 *
	 * @return 是：已启动
	 */
	boolean isStarted();

}
