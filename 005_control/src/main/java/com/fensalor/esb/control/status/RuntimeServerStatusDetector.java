/*
 * Runs a heartbeat loop against one runtime server. Each round sends a packet carrying the server
 * id, a token and this node's bind address and port, then waits up to 5 seconds for a reply whose
 * key is the heartbeat type plus the server id. A reply with a matching id and token marks the
 * proxy connected, as long as its start time is new or unchanged. A later start time disconnects
 * the proxy, as do enough consecutive empty waits. stopDetect ends the loop at its next check, and
 * restore only clears that flag.
 */
package com.fensalor.esb.control.status;

import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.udp.MessageHandler;
import com.fensalor.esb.base.udp.MessageManager;
import com.fensalor.esb.base.udp.MessageType;
import com.fensalor.esb.base.udp.packet.AbstractPacket;
import com.fensalor.esb.base.udp.packet.DefaultPacket;
import com.fensalor.esb.control.mbean.ControlService;
import com.fensalor.esb.control.proxy.RuntimeServerProxy;
import com.fensalor.logging.Logger;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * 运行服务器状态监测.
 */
public class RuntimeServerStatusDetector implements Runnable {
	private static final Logger logger = Logger.getLogger(RuntimeServerStatusDetector.class.getName());

	private final RuntimeServerProxy proxy;

	private final MessageManager messageManager;

	private volatile boolean closed;

	/**
	 * Zero means no valid reply has arrived yet, so the first reply's start time is recorded
	 * rather than compared.
	 */
	private long startTime = 0;

	/**
	 * Drawn once per detector, from 0 to 99998, and sent in every heartbeat; replies echoing any
	 * other value are ignored.
	 */
	private int token = new Random().nextInt(99999);

	/**
	 * construction method.
	 *
	 * @param proxy
	 *            RuntimeServerProxy object.
	 * @param messageManager Message manager.
	 * @throws ESBException
	 *             if a connection exception occurs.
	 */
	public RuntimeServerStatusDetector(final RuntimeServerProxy proxy, final MessageManager messageManager)
			throws ESBException {
		this.proxy = proxy;
		this.messageManager = messageManager;
	}

	@Override
	public void run() {
		if (messageManager == null) {
			logger.error("MessageManager is null");
			return;
		}
		final RuntimeServerAddressConfig config = proxy.getAddress();
		// 注册处理运行服务器心跳连接被占用消息处理器
		messageManager.addMessageHandler(MessageType.WARN_RUNTIME_OCCUPIED.getTypeKey() + config.getId(),
				new MessageHandler() {
					@Override
					public void handle(final AbstractPacket packet) {
						logger.warning("运行服务器[" + config.getHost() + ":" + config.getPort()
								+ "]已与其它Manager建立心跳连接，请查看当前系统配置是否正确。");
					}
				});

		// currentTimeoutCount adds up the time spent in consecutive empty waits. It is reset only
		// at the end of a round that did not `continue`.
		int currentTimeoutCount = 0, timeout = 5000;
		final int reqMsgTypeKey = MessageType.HEARTBEAT_CONTROL_TO_RUNTIME.getTypeKey(),
				resMsgTypeKey = reqMsgTypeKey + config.getId();
		while (!closed && !Thread.currentThread().isInterrupted()) {
			try {
				final DefaultPacket dataPacket = new DefaultPacket(reqMsgTypeKey);
				dataPacket.addInt(config.getId()).addInt(token);
				dataPacket.addString(MuxerAdapter.INSTANCE.getBindAddress(), "UTF-8")
						.addInt(MuxerAdapter.INSTANCE.getPort());
				messageManager.sendPacket(dataPacket, config.getHost(), config.getPort());

				final DefaultPacket res = (DefaultPacket) messageManager.receivePacket(resMsgTypeKey, timeout);
				if (res == null) {
					currentTimeoutCount += timeout;
					final int runtimeServerTimeout = ControlService.INSTANCE.getRuntimeServerTimeout();
					// With timeout 5000 and a runtime server timeout of 15000, the third
					// consecutive empty wait reaches 15000 and disconnects. The count is not reset
					// there, so every further empty wait disconnects again.
					if (currentTimeoutCount >= runtimeServerTimeout)
						proxy.disconnectProxy();
					continue;
				}

				final int id = res.readInt();
				final int rcvToken = res.readInt();

				// Mismatched replies skip the counter reset as well as the connect step.
				if (config.getId() != id) {
					logger.warning("状态监测返回错误信息，发送与返回的runtimeServerId不相同，原ID：" + config.getId() + " 收到ID：" + id);
					continue;
				}
				if (token != rcvToken) {
					logger.warning("状态监测返回错误信息，发送与返回的Token不相同，原Token：" + token + " 收到Token：" + rcvToken);
					continue;
				}

				final long newStartTime = res.readLong();
				// Only a strictly larger start time counts as a restart. An equal or smaller value
				// is treated as the same server instance.
				if (startTime == 0) {
					startTime = newStartTime;
					detectSuccess();
				} else if (startTime < newStartTime) {
					// 运行服务器已重启
					startTime = newStartTime;
					proxy.disconnectProxy();
				} else
					detectSuccess();
			} catch (Exception e) {
				logger.error("", e);
				continue;
			} finally {
				// This runs after every round, including `continue` and exception paths, so
				// heartbeats are spaced at least one second apart.
				try {
					TimeUnit.MILLISECONDS.sleep(1000);
				} catch (final InterruptedException e) {
					// 恢复线程的中断状态，以便后面的代码能够知道它被中断过
					Thread.currentThread().interrupt();
				}
			}
			currentTimeoutCount = 0;
		}
	}

	private void detectSuccess() {
		// 连接成功则启动处理线程
		proxy.connectProxy();
	}

	/**
	 * 停止状态监测.
	 */
	public void stopDetect() {
		// The flag is volatile, so the loop thread sees it at its next check, after the current
		// wait and sleep.
		closed = true;
	}

	/**
	 * 恢复状态监测.
	 */
	public void restore() {
		// 重置标识
		closed = false;
	}
}
