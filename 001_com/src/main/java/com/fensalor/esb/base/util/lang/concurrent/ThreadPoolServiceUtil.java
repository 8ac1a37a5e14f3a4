/*
 * Looks up a named thread pool that the container has registered as a service under a JMX object
 * name, and falls back to the "ESBHandler" pool when the named one is missing.
 * getDefaultThreadPool asks for "ESBHandler" directly, and a missing pool ends in a
 * RuntimeException rather than a null return.
 */
package com.fensalor.esb.base.util.lang.concurrent;

import com.fensalor.server.Config;
import com.fensalor.util.ThreadPool;
import com.fensalor.util.ThreadPoolService;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * 
 * 得到容器的线程池
 *
 */
public class ThreadPoolServiceUtil {

	private ThreadPoolServiceUtil() {

	}
	
	/**
	 * 得到缺省的线程池
	 */
	public static ThreadPool getDefaultThreadPool() {
		// Never returns null: if no "ESBHandler" pool is registered, getThreadPoolByName throws a
		// RuntimeException.
		return getThreadPoolByName("ESBHandler");
	}

	/**
	 * 得到指定的线程池，找不到时退回 ESBHandler 线程池
	 * @param name 线程池名称
	 * @return 线程池
	 */
	private static ThreadPool getThreadPoolByName(String name) {

		try {
			// For name "ESBHandler" this builds "fensalor:service=ThreadPool,name=ESBHandler"; a
			// name that makes the object name malformed is reported as IllegalArgumentException
			// carrying the name.
			ObjectName objectName = new ObjectName("fensalor:service=ThreadPool,name=" + name);
			
			ThreadPoolService threadPoolService = (ThreadPoolService) Config.getService(objectName);
			ThreadPool threadPool = threadPoolService == null ? null : threadPoolService.getThreadPool();
			// The fallback call passes "ESBHandler", which fails this guard, so the recursion goes
			// at most one level deep.
			if (threadPool == null && !"ESBHandler".equals(name)) {
				threadPool = getThreadPoolByName("ESBHandler");
			}

			if (threadPool == null) {
				// When another name was asked for, a missing fallback pool has already thrown
				// inside the recursive call, so this message names the requested pool only when
				// that pool is ESBHandler itself.
				throw new RuntimeException("Thread pool " + name + " not found");
			}
			return threadPool;
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(name);
		}
	}
}
