/*
 * Buffers log records for one web-console client by hooking a WebConsoleHandler onto the root
 * java.util.logging logger when it is constructed. The level and filter that the client picks are
 * turned into a JUL Level and a HandlerFilter on that handler. fetch drains the buffer and stamps
 * the time that the factory compares against its limit to detect clients that have left.
 */
package com.fensalor.esb.base.monitor.common;

import com.fensalor.esb.base.monitor.filter.HandlerFilter;
import com.fensalor.esb.base.monitor.handler.WebConsoleHandler;
import com.fensalor.esb.base.monitor.model.FilterInfo;
import com.fensalor.esb.base.monitor.model.WebConsoleLogLevel;
import com.fensalor.esb.base.monitor.model.WebConsoleMessageInfo;
import com.fensalor.logging.Level2;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 一个WebConsole客户端的日志缓存：在根日志记录器上挂一个WebConsoleHandler，按客户端选择的级别
 * 收集日志，客户端每次fetch取走已缓存的日志。
 */
public class WebConsoleCommonLog {

	private final String clientId;

	private final WebConsoleHandler handler;

	/** 客户端最近一次取日志的时间 */
	private volatile long lastFetchTime = System.currentTimeMillis();

	public WebConsoleCommonLog(String clientId) {
		this.clientId = clientId;
		// The empty name gives the root logger, so the handler sees records from every logger that
		// passes them up to its parents.
		Logger rootLogger = Logger.getLogger("");
		handler = new WebConsoleHandler();
		handler.setRootLogger(rootLogger);
		rootLogger.addHandler(handler);
	}

	/**
	 * 取走缓存的日志，取走后缓存清空。
	 */
	public List<WebConsoleMessageInfo> fetch() {
		// Stamped before draining, so a client that keeps fetching within the factory's 30-minute
		// limit is not swept out as idle.
		lastFetchTime = System.currentTimeMillis();
		return handler.fetch();
	}

	public long getLastFetchTime() {
		return lastFetchTime;
	}

	/**
	 * 客户端已离开：从根日志记录器上取下处理器，清空缓存。
	 */
	public void close() {
		handler.close();
	}

	/**
	 * 设置收集日志的级别，null表示全部。
	 */
	public void setLevel(WebConsoleLogLevel level) {
		handler.setLevel(toLevel(level));
	}

	/**
	 * 设置过滤条件，null表示不过滤。
	 */
	public void setFilterInfo(FilterInfo filterInfo) {
		if (filterInfo == null) {
			handler.setFilter(null);
		} else {
			HandlerFilter filter = new HandlerFilter();
			filter.setInfo(filterInfo);
			handler.setFilter(filter);
		}
	}

	/**
	 * FATAL, ERROR and DEBUG are the server's own levels; NOTICE has none of its own and counts as
	 * INFO. The other names are java.util.logging levels.
	 */
	static Level toLevel(WebConsoleLogLevel level) {
		// A null level means every record is collected.
		if (level == null) {
			return Level.ALL;
		}
		switch (level) {
		case FATAL:
			return Level2.FATAL;
		case ERROR:
			return Level2.ERROR;
		case DEBUG:
			return Level2.DEBUG;
		case NOTICE:
			return Level.INFO;
		default:
			// The remaining names must match a JUL level name such as WARNING or FINE, otherwise
			// Level.parse throws IllegalArgumentException.
			return Level.parse(level.name());
		}
	}
}
