/*
 * Enforces a licensed limit on how many runtime server proxies may run at once in cluster mode;
 * outside cluster mode proxies are admitted without checks. Two lists are kept, started and
 * queued, and proxies are matched by host and port rather than by object identity. Registration
 * admits a proxy that is already started or fits under the limit; otherwise its heartbeat is
 * stopped and it is queued. When a stopped proxy disconnects at the limit it moves to the queue,
 * and every stopped queued proxy has its heartbeat restarted. A runtime-stop message disconnects
 * the started proxy with the matching id.
 */
package com.fensalor.esb.control.proxy;

import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.product.Identify;
import com.fensalor.esb.base.udp.MessageHandler;
import com.fensalor.esb.base.udp.MessageType;
import com.fensalor.esb.base.udp.packet.AbstractPacket;
import com.fensalor.esb.base.udp.packet.DefaultPacket;
import com.fensalor.esb.control.mbean.ControlService;
import com.fensalor.esb.control.status.ProxyStatus;
import com.fensalor.esb.control.util.LicenseCheckUtil;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Title: Runtime的管理器
 * </p>
 * <p>
 * Description: 负责Runtime的启停，管理使用License的控制
 * </p>
 * <p>
 * 该类中的公共方法均是同步方法，需考虑多线程下方法执行的顺序如何
 * </p>
 */
public final class RuntimeServerMediator {
	private final static Logger logger = Logger
			.getLogger(RuntimeServerMediator.class.getName());

	/**
	 * Compared with >=, so with a limit of 2 and two started proxies, a third distinct address is
	 * refused.
	 */
	private final int runtimeLimit;

	/** 已启动的运行服务器列表 **/
	private List<RuntimeServerProxy> startedProxyList = new LinkedList<RuntimeServerProxy>();

	/** 运行服务器排队列表 **/
	private List<RuntimeServerProxy> lineUpProxyList = new LinkedList<RuntimeServerProxy>();
	
	public RuntimeServerMediator(final int runtimeLimit) {
		this.runtimeLimit = runtimeLimit;
		// The stop-message listener is registered only when the server is not standalone.
		if(!LicenseCheckUtil.isStandaloneServer()) {
			addRcvRuntimeStopMsgListener();
		}
	}

	/**
	 * 获取注册代理的结果，判断该代理能否注册成功，如果能成功注册， 检测该代理是否与列表中的代理相同，包含心跳线程在内
	 * 
	 * @param proxy
	 *            需要最终注册的代理
	 * @return 注册的结果，如果该代理可以被注册，则返回true
	 */
	public synchronized boolean getRegisterProxyResult(
			final RuntimeServerProxy proxy) {
		// 如果不是集群，不需要判断
		if (!Identify.INSTANCE.isCluster()) {
			// The lists are left untouched here, so the limit is not counted outside cluster mode.
			return true;
		}

		int index = -1;
		// 首先判断是否已存在
		if ((index = containProxy(startedProxyList, proxy)) != -1) {
			// The new object replaces the old one at the same position, so a reconnecting proxy
			// keeps its slot and is not counted twice.
			startedProxyList.set(index, proxy);
			// 如果该代理存在，则返回true，无论该代理处于什么状态；
			return true;
		}
		
		/* 已达到License个数限制 */
		if (startedProxyList.size() >= runtimeLimit) {
			logger.warning("运行服务器连接数已超过License限制个数，连接["
					+ proxy.getAddress().getHost() + ":"
					+ proxy.getAddress().getPort() + "]被禁止");
			// 首先调用代理，使得代理停止心跳
			proxy.stopHeartbeat();
			// 判断该代理是否已经在列表中，如果在列表中，则更新该元素
			if ((index = containProxy(lineUpProxyList, proxy)) != -1) {
				// A proxy refused again is updated in place, so the queue holds at most one entry
				// per host and port.
				lineUpProxyList.set(index, proxy);
			} else {
				// 在列表中不存在，则添加该元素
				lineUpProxyList.add(proxy);
			}
			return false;
		}

		if (logger.isLoggable(Level2.DEBUG)) {
			logger.debug("将运行服务器代理添加到运行的列表中");
		}

		/* 未超过License个数限制 */
		if ((index = containProxy(startedProxyList, proxy)) != -1) {
			startedProxyList.add(index, proxy);
		} else {
			startedProxyList.add(proxy);
		}
		return true;
	}

	/**
	 * 当代理与Runtime远端连接断开时，若已达到限制则把该代理从已启动列表移入等待列表中，然后启动等待列表中已停止的代理
	 * 
	 * @param proxy
	 *            待处理的代理
	 */
	public synchronized void onProxyUnconnected(final RuntimeServerProxy proxy) {
		if (!Identify.INSTANCE.isCluster()) {
			return;
		}
		ProxyStatus proxyStatus = proxy.getStatus();
		// Only proxies already in the STOPED state are handled; any other state returns without
		// changes.
		if (proxyStatus != ProxyStatus.STOPED) {
			return;
		}

		// Below the limit the proxy stays in the started list, but the queued proxies below are
		// still restarted.
		if (startedProxyList.size() >= runtimeLimit) {
			// 将当前代理方法已启动表中进行移除，加到排队列表中
			int index = -1;
			if ((index = containProxy(startedProxyList, proxy)) != -1) {
				startedProxyList.remove(index);
			}

			if ((index = containProxy(lineUpProxyList, proxy)) != -1) {
				// 更新代理
				lineUpProxyList.set(index, proxy);
			} else {
				// 在列表中不存在，则添加该元素
				lineUpProxyList.add(proxy);
			}
		}

		// 当有代理移除，则遍历代理列表，启动下一个代理运行
		for (RuntimeServerProxy runtimeProxy : lineUpProxyList) {
			if (runtimeProxy.getStatus() != ProxyStatus.STOPED) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("运行服务器调停者的排队列表中，存在还没有停止的代理，这可能是个错误状态。代理地址["
							+ runtimeProxy.getAddress().getHost() + ":"
							+ runtimeProxy.getAddress().getPort() + "]");
				}
				continue;
			}

			// Each queued proxy found stopped gets its heartbeat started; the proxies stay in the
			// queue.
			runtimeProxy.startHeartbeat();
		}
	}

	/**
	 * <p>
	 * Description: 将该代理移除最终移除出列表
	 * </p>
	 * 
	 * @param proxy
	 *            待移除的代理
	 */
	public synchronized void removeProxy(final RuntimeServerProxy proxy) {
		int index = -1;
		// Removes the proxy from both lists; a proxy in neither list causes no change.
		if ((index = containProxy(startedProxyList, proxy)) != -1) {
			startedProxyList.remove(index);
		}

		if ((index = containProxy(lineUpProxyList, proxy)) != -1) {
			lineUpProxyList.remove(index);
		}
	}

	/**
	 * <p>
	 * Description:判断该代理是否在存放在指定列表中
	 * </p>
	 * 
	 * @param proxyList
	 *            指定的代理列表
	 * @param proxy
	 *            待判断的代理
	 * @return 表示代理存在于列表中，且范围该元素处于列表中的位置；否则返回-1，表示代理不存在
	 */
	private synchronized int containProxy(
			final List<RuntimeServerProxy> proxyList,
			final RuntimeServerProxy proxy) {
		// Linear scan that returns the first index whose host is equal and whose port is the same;
		// the id is not compared.
		RuntimeServerAddressConfig addressConfig1 = proxy.getAddress();
		int proxyListSize = proxyList.size();

		for (int i = 0; i < proxyListSize; i++) {
			RuntimeServerAddressConfig addressConfig2 = proxyList.get(i)
					.getAddress();
			if (addressConfig1.getHost().equals(addressConfig2.getHost())
					&& addressConfig1.getPort() == addressConfig2.getPort()) {
				return i;
			}
		}
		return -1;
	}

	private void addRcvRuntimeStopMsgListener(){
		// 添加Runtime停止的事件的监听
		ControlService.INSTANCE.getMessageManager().addMessageHandler(
				MessageType.NOTIFY_RUNTIME_STOP.getTypeKey(),
				new MessageHandler() {
					@Override
					public void handle(AbstractPacket packet) {
						if (packet instanceof DefaultPacket) {
							try {
								DefaultPacket df = (DefaultPacket) packet;
								// The packet carries the stopped runtime's id as an int.
								int runtimeId = df.readInt();
								/*
								 * 在遍历列表的时候，创建一个列表的副本，使用副本进行遍历，避免并发的危险
								 */
								List<RuntimeServerProxy> allStartedList = copyStartedProxyList();
								for (RuntimeServerProxy _proxy : allStartedList) {
									// 根据id,获取到指定的Runtime代理，调用端开连接即可
									if (runtimeId == _proxy.getAddress()
											.getId()) {
										_proxy.disconnectProxy();
										// Only the first started proxy with that id is
										// disconnected.
										break;
									}
								}
							} catch (Exception e) {
								// Failures are logged and not rethrown, so the handler returns
								// normally.
								logger.error("收到Runtime上报的已停止消息，处理失败", e);
							}
						}
					}
				});
	}
	
	private synchronized List<RuntimeServerProxy> copyStartedProxyList() {
		// A shallow copy made under the mediator's lock: it holds the same proxy objects in a new
		// list.
		return new ArrayList<RuntimeServerProxy>(startedProxyList);
	}
}
