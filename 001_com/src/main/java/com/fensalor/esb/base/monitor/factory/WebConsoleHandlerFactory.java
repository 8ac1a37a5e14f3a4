/*
 * Keeps one WebConsoleCommonLog per client id in a single shared map, guarded by the instance's
 * lock because every public method is synchronized. Each call that needs a buffer first sweeps out
 * buffers that have been idle past the time-out and closes their handlers, then looks up or
 * creates the caller's buffer. A client that returns after the limit therefore gets a fresh
 * buffer.
 */
package com.fensalor.esb.base.monitor.factory;

import com.fensalor.esb.base.monitor.common.WebConsoleCommonLog;
import com.fensalor.esb.base.monitor.model.FilterInfo;
import com.fensalor.esb.base.monitor.model.WebConsoleLogLevel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 按客户端管理WebConsole日志缓存。客户端首次访问时创建它的缓存；客户端长时间不取日志即视为已离开，
 * 释放它的缓存，之后再访问时重新创建。
 */
public class WebConsoleHandlerFactory {

	private static final WebConsoleHandlerFactory INSTANCE = new WebConsoleHandlerFactory();

	private final Map<String, WebConsoleCommonLog> logs = new HashMap<String, WebConsoleCommonLog>();

	/** A client that has not fetched for 30 minutes, a web session's usual time-out, has left. */
	private static final long IDLE_TIME_OUT = 30 * 60 * 1000L;

	private WebConsoleHandlerFactory() {
	}

	public static WebConsoleHandlerFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * 获取客户端的日志缓存，不存在时创建；同时应用传入的级别，过滤条件不为null时一并应用。
	 */
	public synchronized WebConsoleCommonLog getCommonLog(String clientId, WebConsoleLogLevel level,
			FilterInfo filterInfo) {
		WebConsoleCommonLog log = getOrCreate(clientId);
		log.setLevel(level);
		// A null filter leaves any existing filter in place, while the level is always applied,
		// and a null level means all records.
		if (filterInfo != null) {
			log.setFilterInfo(filterInfo);
		}
		return log;
	}

	public synchronized void updateLevel(String clientId, WebConsoleLogLevel level, FilterInfo filterInfo) {
		getOrCreate(clientId).setLevel(level);
	}

	public synchronized void updateFilter(String clientId, WebConsoleLogLevel level, FilterInfo filterInfo) {
		WebConsoleCommonLog log = getOrCreate(clientId);
		log.setLevel(level);
		log.setFilterInfo(filterInfo);
	}

	/**
	 * 去掉客户端的过滤条件，之后按级别收集全部日志。
	 */
	public synchronized void removeFilter(String clientId, WebConsoleLogLevel level, FilterInfo filterInfo) {
		// Looks up without creating or sweeping, so a call for an unknown client does nothing.
		WebConsoleCommonLog log = logs.get(clientId);
		if (log != null) {
			log.setFilterInfo(null);
		}
	}

	private WebConsoleCommonLog getOrCreate(String clientId) {
		// Example: with now = 5,000,000 ms, leftBefore = 3,200,000, so a buffer last fetched at
		// 3,100,000 is closed and dropped, while one fetched at 3,300,000 stays.
		long leftBefore = System.currentTimeMillis() - IDLE_TIME_OUT;
		for (Iterator<WebConsoleCommonLog> it = logs.values().iterator(); it.hasNext();) {
			WebConsoleCommonLog idle = it.next();
			if (idle.getLastFetchTime() < leftBefore) {
				idle.close();
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// map's values are being walked.
				it.remove();
			}
		}
		WebConsoleCommonLog log = logs.get(clientId);
		if (log == null) {
			log = new WebConsoleCommonLog(clientId);
			logs.put(clientId, log);
		}
		return log;
	}

}
