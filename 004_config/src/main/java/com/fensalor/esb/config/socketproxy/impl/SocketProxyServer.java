/*
 * Accepts TCP connections on the model's port and gives each one a random UUID and a
 * SocketProxyServerHandler. A single MessageConsumer thread reads the model's reply queue and
 * hands each message to the handler named by its Socket_ID. start() sets flag, opens and starts
 * the connection with the consumer, binds the server socket, then runs the accept loop on its own
 * thread. stop() clears flag, closes every handler, then closes the connection and server socket,
 * which unblocks receive() and accept(). handlerMap is shared by the accept thread, the consumer
 * and the handlers, under the map's lock.
 */
package com.fensalor.esb.config.socketproxy.impl;

import com.fensalor.esb.base.resource.socketproxy.model.SocketServerModel;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Session;

/**
 * Socket代理接收端
 * 
 */
public class SocketProxyServer implements Runnable {
	private static final Logger logger = Logger.getLogger(SocketProxyServer.class.getName());

	private SocketServerModel model;
	private Thread mainThread;
	private ServerSocket serverSocket;
	/**
	 * False until start(); stop() clears it first so both loops end and their shutdown errors are
	 * not logged.
	 */
	private volatile boolean flag;
	private Connection queueConnection;
	private Map<String, SocketProxyServerHandler> handlerMap = new HashMap<String, SocketProxyServerHandler>();
	private MessageConsumer messageConsumer;

	public SocketProxyServer(SocketServerModel model) {
		this.model = model;
	}

	public void start() throws Exception {

		this.flag = true;
		init();

		// 开启数据处理Socket监听线程
		int port = model.getPort();
		mainThread = new Thread(this);
		try {
			serverSocket = new ServerSocket(port);
		} catch (SocketException e) {
			// A bind failure is rethrown as a SocketException with a fixed message saying the port
			// is in use.
			throw new SocketException("端口已被占用，请修改");
		}
		mainThread.start();
	}

	/**
	 * 初始化JMS资源
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {
		queueConnection = MQUtil.createLocalConnection();
		messageConsumer = new MessageConsumer();
		messageConsumer.start();
		// The consumer thread builds its session from this connection on its own thread; delivery
		// begins once the connection is started.
		queueConnection.start();
	}

	/**
	 * 停止代理
	 */
	public void stop() {
		// 先通知所有线程关闭，再关闭资源
		flag = false;

		// 逐个关闭Socket监听线程
		Iterator<SocketProxyServerHandler> handlers;
		synchronized (handlerMap) {
			// Only the snapshot is taken under the lock, because handler.close() calls
			// removeHandler, which takes the same lock.
			handlers = new ArrayList<SocketProxyServerHandler>(handlerMap.values()).iterator();
		}
		while (handlers.hasNext()) {
			SocketProxyServerHandler handler = handlers.next();
			try {
				handler.close();
			} catch (JMSException e) {

			}
			removeHandler(handler.getSocketId());
		}

		// 关闭队列连接
		if (queueConnection != null) {
			try {
				queueConnection.close();
			} catch (JMSException e) {

			}
		}

		// 关闭ServerSocket，终止监听
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {

			}
		}
	}

	public void run() {
		while (flag) {
			try {
				// 阻塞式等待SOCKET的到来
				Socket socketIn = serverSocket.accept();
				// 设置超时值
				socketIn.setSoTimeout(model.getTimeout());
				// 用随机方式生成一个字符串用来标识socket
				String socketId = UUID.randomUUID().toString();
				// 启动处理线程
				SocketProxyServerHandler handler = new SocketProxyServerHandler(socketId, this, socketIn, model,
						queueConnection);
				synchronized (handlerMap) {
					// The handler is registered before it starts, so replies for this id that
					// arrive right away can be routed.
					handlerMap.put(socketId, handler);
				}
				handler.start();
			} catch (Throwable e) {
				if (flag) {
					logger.error("Accept socket fail:", e);
				}
			}
		}
	}

	public void removeHandler(String socketId) {
		synchronized (handlerMap) {
			handlerMap.remove(socketId);
		}
	}

	class MessageConsumer extends Thread {
		private Session queueSession;
		private javax.jms.MessageConsumer queueReceiver;

		public void run() {
			try {
				// 初始化本地JMS资源
				queueSession = queueConnection.createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
				Queue receiveQueue = queueSession.createQueue(model.getReplyQueue());
				queueReceiver = queueSession.createConsumer(receiveQueue);
			} catch (Throwable e) {
				if (flag) {
					stop();
					logger.error(e.getMessage(), e);
				}
				return;
			}
			while (flag) {
				try {
					Message message = queueReceiver.receive();
					String socketId = message.getStringProperty(Constants.SOCKET_ID);
					synchronized (handlerMap) {
						SocketProxyServerHandler handler = handlerMap.get(socketId);
						// Messages for ids that are unknown or already removed are dropped.
						if (handler == null) {
							continue;
						}
						handler.addMessage(message);
					}
				} catch (Throwable e) {
					if (flag) {
						logger.error(e.getMessage(), e);
					}
				}
			}
			// Reached only after flag turns false; the session is closed on the thread that
			// created it.
			MQUtil.close(queueSession);
		}
	}
}
