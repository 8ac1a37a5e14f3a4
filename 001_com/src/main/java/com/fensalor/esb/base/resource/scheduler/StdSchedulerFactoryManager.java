/*
 * Creates at most one Quartz StdSchedulerFactory for each module type and hands the same factory
 * back on every later request. Each factory is built from in-code properties: a scheduler instance
 * name made from the module name, an automatically generated instance ID, a ten-thread
 * SimpleThreadPool and an in-memory RAMJobStore. Callers get a scheduler from the returned
 * factory. All access to the shared map goes through one synchronized static method, so concurrent
 * first calls cannot create two factories for the same module.
 */
package com.fensalor.esb.base.resource.scheduler;

import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;

import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 按模块管理Quartz调度工厂：每个模块一个StdSchedulerFactory，各自使用独立命名的调度器
 * （RAM存储），模块之间的作业互不影响。
 */
public class StdSchedulerFactoryManager {

	/**
	 * 使用调度器的模块
	 */
	public enum ModuleType {
		/** 监控调度 */
		MonitorSchedule
	}

	/**
	 * Shared by all callers. It is read and written only inside the synchronized
	 * getSchedulerFactory, which is what keeps the EnumMap consistent across threads.
	 */
	private static final Map<ModuleType, StdSchedulerFactory> factories = new EnumMap<ModuleType, StdSchedulerFactory>(
			ModuleType.class);

	/**
	 * The class has only static members, so it is never instantiated.
	 */
	private StdSchedulerFactoryManager() {
	}

	/**
	 * 获取模块的调度工厂，首次调用时创建，之后返回同一个工厂。
	 * 
	 * @param moduleType 模块类型
	 * @return 该模块的调度工厂
	 */
	public static synchronized StdSchedulerFactory getSchedulerFactory(ModuleType moduleType) {
		StdSchedulerFactory factory = factories.get(moduleType);
		// The factory is created lazily the first time a module asks for it. For MonitorSchedule
		// the instance name becomes "ESB_MonitorSchedule_Scheduler".
		if (factory == null) {
			Properties props = new Properties();
			// The instance name keeps each module's scheduler apart in Quartz's scheduler
			// repository, which otherwise hands every factory the same default scheduler.
			props.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "ESB_" + moduleType.name() + "_Scheduler");
			// "AUTO" makes Quartz generate the instance ID itself rather than read a fixed one.
			props.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_ID, "AUTO");
			props.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
			props.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, "org.quartz.simpl.SimpleThreadPool");
			props.setProperty("org.quartz.threadPool.threadCount", "10");
			props.setProperty("org.quartz.threadPool.threadPriority", "5");
			// Jobs and triggers are held only in memory, so nothing scheduled here survives a
			// restart.
			props.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, "org.quartz.simpl.RAMJobStore");
			try {
				// The constructor checks the properties and throws SchedulerException if they are
				// invalid. That exception is wrapped below as an unchecked ESBRuntimeException
				// carrying CONF_SCHEDULE.
				factory = new StdSchedulerFactory(props);
			} catch (SchedulerException e) {
				throw new ESBRuntimeException(ExceptionCode.CONF_SCHEDULE, "create scheduler factory fail: " + moduleType, e);
			}
			// The map is updated only after the factory is built without error, so a failed
			// attempt leaves no entry and the next call tries again.
			factories.put(moduleType, factory);
		}
		return factory;
	}
}
