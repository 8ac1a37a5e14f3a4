/*
 * Fans web console log operations out to every running runtime server proxy that passes the filter
 * held in filterInfo. fetchMessage merges the messages from each accepted server and tracks
 * unreachable servers in disconnectedServers, so each outage is warned about once. updateLevel,
 * updateFilter and removeFilter forward the client's settings. updateFilter replaces filterInfo
 * before forwarding, so the new filter chooses the recipients, while removeFilter forwards first
 * and then clears filterInfo, which makes every server accepted again. A failure on one server is
 * logged and does not stop the loop.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.control.IWebConsoleControlManager;
import com.fensalor.esb.base.control.model.RuntimeServerFilterInfo;
import com.fensalor.esb.base.monitor.model.FilterInfo;
import com.fensalor.esb.base.monitor.model.WebConsoleLogLevel;
import com.fensalor.esb.base.monitor.model.WebConsoleMessageInfo;
import com.fensalor.esb.control.proxy.RuntimeServerProxy;
import com.fensalor.esb.control.status.ProxyStatus;
import com.fensalor.esb.control.util.ControlUtil;
import com.fensalor.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * WebConsole的controlManager的实现
 */
public class WebConsoleControlManager implements IWebConsoleControlManager {
	private static final Logger logger = Logger
			.getLogger(WebConsoleControlManager.class.getName());
	private static WebConsoleControlManager INSTANCE = new WebConsoleControlManager();
	// 过滤信息
	private RuntimeServerFilterInfo filterInfo;
	// 去不到连接的runtimeServer
	private List<RuntimeServerProxy> disconnectedServers = Collections.synchronizedList(new ArrayList<RuntimeServerProxy>());

	private WebConsoleControlManager() {
	}

	/**
	 * 获取类的实例
	 * 
	 * @return 类的实例
	 */
	public static WebConsoleControlManager getInstance() {
		return INSTANCE;
	}

	@Override
	public List<WebConsoleMessageInfo> fetchMessage(String clientId, WebConsoleLogLevel level, FilterInfo info) {
		List<WebConsoleMessageInfo> infos = new ArrayList<WebConsoleMessageInfo>();
		// 获取正在运行的服务器列表
		List<RuntimeServerProxy> runtimes = ControlUtil
				.getProxysByStatus(ProxyStatus.RUNNING);
		for (RuntimeServerProxy runtimeServerProxy : runtimes) {
			try {
				if (accept(runtimeServerProxy.getAddress())) {
					// 获取每台runtime的日志信息
					List<WebConsoleMessageInfo> temp = runtimeServerProxy.getRuntimeServer().getWebConsoleManager().fetchMessage(clientId, level, info);
					// 将每台runtime上的日志信息放到infos中
					infos.addAll(temp);
					// A successful fetch drops the server from disconnectedServers, so a later
					// outage of that server is warned about again.
					disconnectedServers.remove(runtimeServerProxy);
				}
			} catch (IllegalStateException e) {
				// IllegalStateException is taken as a lost connection. The contains check and the
				// add happen under the list's lock, so concurrent fetches warn at most once per
				// outage.
				synchronized (disconnectedServers) {
					if (!disconnectedServers.contains(runtimeServerProxy)) {
						logger.warning("查询日志出错，运行时[" + runtimeServerProxy.getAddress().getHost() + ":"
								+ runtimeServerProxy.getAddress().getPort() + "]无法连接。");
						disconnectedServers.add(runtimeServerProxy);
					}
				}
			} catch (Throwable e) {
				// Other errors are logged on every call and leave disconnectedServers unchanged.
				logger.error("查询日志出错", e);
			}
		}
		return infos;
	}

	/**
	 * 重设日志过滤器的级别
	 */
	@Override
	public void updateLevel(String clientId, WebConsoleLogLevel level, FilterInfo info) {
		// 获取当前运行的所有运行时服务器
		List<RuntimeServerProxy> runtimes = ControlUtil.getProxysByStatus(ProxyStatus.RUNNING);
		for (RuntimeServerProxy runtimeServerProxy : runtimes) {
			try {
				// 判断是否接受该信息
				if (accept(runtimeServerProxy.getAddress())) {
					// 为每台运行时服务器修改日志级别
					runtimeServerProxy.getRuntimeServer().getWebConsoleManager().updateLevel(clientId, level, info);
				}
			} catch (Throwable e) {
				logger.error("重设日志级别出错", e);
			}
		}
	}

	/**
	 * 重设过滤器的过滤条件
	 */
	@Override
	public void updateFilter(String clientId, WebConsoleLogLevel level, FilterInfo info, RuntimeServerFilterInfo filterInfo) {
		// 为管理器设置过滤参数
		this.filterInfo = filterInfo;
		// 获取当前运行的运行时服务器，并为每台设置过滤条件
		List<RuntimeServerProxy> runtimes = ControlUtil.getProxysByStatus(ProxyStatus.RUNNING);
		for (RuntimeServerProxy runtimeServerProxy : runtimes) {
			try {
				// 接受的运行时服务器
				if (accept(runtimeServerProxy.getAddress())) {
					runtimeServerProxy.getRuntimeServer().getWebConsoleManager().updateFilter(clientId, level, info);
				}
			} catch (Throwable e) {
				logger.error("重设过滤器出错", e);
			}
		}
	}

	/**
	 * 移除日志过滤器
	 */
	@Override
	public void removeFilter(String clientId, WebConsoleLogLevel level, FilterInfo info) {
		// 获取当前正在运行的所有服务器，并为每台移除指定的过滤条件
		List<RuntimeServerProxy> runtimes = ControlUtil.getProxysByStatus(ProxyStatus.RUNNING);
		for (RuntimeServerProxy runtimeServerProxy : runtimes) {
			try {
				if (accept(runtimeServerProxy.getAddress())) {
					runtimeServerProxy.getRuntimeServer().getWebConsoleManager().removeFilter(clientId, level, info);
				}
			} catch (Throwable e) {
				logger.error("移除过滤器出错", e);
			}
		}
		filterInfo = null;
	}

	/**
	 * With no filter, as before any updateFilter or after removeFilter, or with a null address,
	 * every server is accepted. Otherwise the filter's all flag or an entry keyed by the address
	 * id is needed.
	 */
	@Override
	public boolean accept(RuntimeServerAddressConfig config) {
		if (config == null || filterInfo == null) {
			return true;
		}
		return filterInfo.isAll() || filterInfo.getInfos().containsKey(config.getId());
	}

}
