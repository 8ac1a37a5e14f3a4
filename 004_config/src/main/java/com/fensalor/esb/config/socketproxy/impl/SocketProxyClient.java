/*
 * Bridges JMS queue traffic to local TCP connections, with one SocketProxyClientHandler per socket
 * id. start() must run first: it opens the connection and the receiver on the model's request
 * queue, then launches run() on its own thread. run() blocks on the queue and routes each message
 * by its Socket_ID property. A non-bytes message whose Create_New_Socket is "true" creates and
 * registers a handler; every other message goes to the registered handler's addMessage, or is
 * dropped if none exists. handlerMap is shared with stop() and with the handlers' own close(), so
 * every access locks on the map.
 */
package com.fensalor.esb.config.socketproxy.impl;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.socketproxy.model.SocketClientModel;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Socket代理发送端
 * 
 */
public class SocketProxyClient implements Runnable {
	private static final Logger logger = Logger.getLogger(SocketProxyClient.class.getName());

	private SocketClientModel model;
	private QueueConnection queueConnection;
	private QueueSession queueSession;
	private Thread mainThread;
	private QueueReceiver queueReceiver;
	/**
	 * Keyed by the Socket_ID property; read by the receive thread, emptied by stop(), and pruned
	 * by handlers through removeHandler, so it is always used under its own lock.
	 */
	private Map<String, SocketProxyClientHandler> handlerMap = new HashMap<String, SocketProxyClientHandler>();
	/**
	 * Volatile so the receive loop sees stop(); it also silences error logging for the failures
	 * that closing the connection causes.
	 */
	private volatile boolean flag = true;

	public SocketProxyClient(SocketClientModel model) {
		this.model = model;
	}

	/**
	 * 启动outbound，建立相应资源
	 */
	public void start() throws NamingException, JMSException, ESBException, IOException {
		InitialContext ctx = MQUtil.createInitialContext();
		QueueConnectionFactory queueConnectionFactory = (QueueConnectionFactory) ctx
				.lookup("jms/NoCacheConnectionFactory");
		queueConnection = queueConnectionFactory.createQueueConnection();
		// The connection is started before the receiver exists, so delivery can begin as soon as
		// run() calls receive().
		queueConnection.start();
		queueSession = queueConnection.createQueueSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);

		// 初始化一个从队列接收消息的Session
		Queue receiveQueue = queueSession.createQueue(model.getRequestQueue());
		queueReceiver = queueSession.createReceiver(receiveQueue);

		// 启动一个线程用来接收队列中的消息
		mainThread = new Thread(this);
		// run() uses queueReceiver, which is only set in start(), so the thread must not be
		// started any earlier.
		mainThread.start();
	}

	/**
	 * 停止代理
	 */
	public void stop() {
		// 向接收线程发出结束的通知
		flag = false;
		// The values are copied because handler.close() calls removeHandler, which re-enters this
		// lock and changes the map during the loop.
		synchronized (handlerMap) {
			// 逐个关闭Socket监听线程（handler关闭时会从Map中移除自身，故遍历副本）
			Iterator<SocketProxyClientHandler> handlers = new ArrayList<SocketProxyClientHandler>(
					handlerMap.values()).iterator();
			while (handlers.hasNext()) {
				SocketProxyClientHandler handler = handlers.next();
				try {
					handler.close();
				} catch (JMSException e) {
				}
				removeHandler(handler.getSocketId());
			}
		}

		// 关闭队列连接
		if (queueConnection != null) {
			try {
				// Closing the connection makes the blocked receive() in run() fail, and the loop
				// then ends because flag is already false.
				queueConnection.close();
			} catch (JMSException e) {

			}
		}
	}

	/**
	 * 接收线程方法
	 */
	public void run() {
		while (flag) {
			try {
				// 阻塞式地接收队列消息
				Message message = queueReceiver.receive();
				String socketId = message.getStringProperty(Constants.SOCKET_ID);
				if (message instanceof BytesMessage) {
					synchronized (handlerMap) {
						// 对数据消息，交由对应的handler处理
						SocketProxyClientHandler handler = handlerMap.get(socketId);
						// Data for a socket id that was never created or is already removed is
						// discarded.
						if (handler == null) {
							continue;
						}
						handler.addMessage(message);
					}
				} else {
					String createNewSocket = message.getStringProperty(Constants.CREATE_NEW_SOCKET);
					// Only the exact string "true" creates a socket; any other non-bytes message
					// is treated as a control message for an existing handler.
					if (createNewSocket != null && createNewSocket.equals("true")) {
						// 收到建立新socket的请求后，创建一个新的handler并加入Map
						SocketProxyClientHandler handler = new SocketProxyClientHandler(this, socketId, model,
								queueConnection);
						handler.start();
						synchronized (handlerMap) {
							// If stop() ran while this handler was being created, it is closed
							// here instead of registered, so stop() cannot miss it.
							if (!flag) {
								handler.close();
								continue;
							}
							handlerMap.put(socketId, handler);
						}
					} else {
						synchronized (handlerMap) {
							// 对相应的连接关闭请求，交由对应的handler处理
							SocketProxyClientHandler handler = handlerMap.get(socketId);
							if (handler == null) {
								continue;
							}
							handler.addMessage(message);
						}
					}
				}
			} catch (Throwable e) {
				// Once flag is false, errors come from the closed connection and are expected.
				if (flag) {
					logger.error("Create outbound fail:", e);
				}
			}
		}
	}

	/**
	 * 移除相应的socket连接的处理线程
	 * 
	 * @param socketId
	 */
	public void removeHandler(String socketId) {
		synchronized (handlerMap) {
			handlerMap.remove(socketId);
		}
	}
}
