/*
 * Serves one proxied connection, identified by socketId and owned by a SocketProxyClient. The
 * handler thread runs init() to open its session and sender and connect to the model's ip and
 * port. It then forwards every chunk read from the socket to the reply queue as a BytesMessage
 * carrying an increasing serial number. The inner MessageConsumer thread takes the messages the
 * owner passes to addMessage and writes their bytes to the socket in serial order, holding early
 * arrivals in dataMap. It also handles the end-of-socket notice. close() ends both threads through
 * flag and the socket, and removes the handler from its owner.
 */
package com.fensalor.esb.config.socketproxy.impl;

import com.fensalor.esb.base.resource.socketproxy.model.SocketClientModel;
import com.fensalor.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedList;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.NamingException;

/**
 * Socket代理发送端的线程实现
 * 
 */
public class SocketProxyClientHandler extends Thread {
	private static final Logger logger = Logger.getLogger(SocketProxyServerHandler.class.getName());

	private SocketClientModel model;
	private String socketId;
	private QueueConnection queueConnection;
	private QueueSession queueSession;
	private volatile boolean flag;
	private Socket socket;
	private QueueSender queueSender;
	/**
	 * Serial number the consumer writes next; messages carrying any other number wait in dataMap
	 * until it is reached.
	 */
	private int remoteMessageSerialNo = 1;
	/**
	 * Numbers outgoing chunks; used only by the reading thread in run(), so it needs no lock.
	 */
	private int messageSerialNo = 1;
	public final static int BUFFER_SIZE = 32768;
	private OutputStream socketOutput;
	private SocketProxyClient socketOutbound;
	private MessageConsumer messageConsumer;

	public SocketProxyClientHandler(SocketProxyClient socketOutbound, String socketId, SocketClientModel model,
			QueueConnection queueConnection) throws NamingException, JMSException, IOException {
		this.socketOutbound = socketOutbound;
		this.model = model;
		this.socketId = socketId;
		this.queueConnection = queueConnection;
		this.flag = true;
	}

	/**
	 * 初始化本地JMS资源
	 */
	private void init() throws NamingException, JMSException, IOException {
		// Runs on the handler thread, because init() is called from run(); the constructor opens
		// no resources.
		queueSession = queueConnection.createQueueSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);

		Queue sendQueue = queueSession.createQueue(model.getReplyQueue());
		queueSender = queueSession.createSender(sendQueue);
		// 设置队列消息采用非持久化方式，以提高效率
		queueSender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		// 根据配置参数建立socket连接（如果Socket连接被占用，则直接抛出异常）
		socket = new Socket();
		// A failed connect throws into run()'s catch, which closes the handler and so sends the
		// end notice.
		socket.connect(new InetSocketAddress(this.model.getIp(), this.model.getPort()));
		socketOutput = socket.getOutputStream();
		// 启动一个线程，负责接收队列消息
		messageConsumer = new MessageConsumer();
		// Started last because the consumer writes to socketOutput, which must already be set.
		messageConsumer.start();
	}

	/**
	 * 线程实现方法
	 */
	public void run() {
		try {
			// 初始化本地资源
			init();
			// 逐个读取Socket消息，并放入队列
			InputStream input = socket.getInputStream();
			byte[] bufArray = new byte[32768];
			while (flag) {
				// close is set by the consumer after an end notice; close() here then stops the
				// loop and, while flag is still true, sends an end notice back.
				if (socket.isClosed() || close) { // socket被关闭
					close();
					continue;
				}

				int len = input.read(bufArray);
				// -1 means the peer closed its side; a 0-byte read just loops again.
				if (len == -1) {
					close();
					continue;
				} else if (len < 1) {
					continue;
				}
				// 构造消息并放入队列
				byte[] msg = new byte[len];
				System.arraycopy(bufArray, 0, msg, 0, len);
				BytesMessage bytesMessage = queueSession.createBytesMessage();
				bytesMessage.setStringProperty(Constants.SOCKET_ID, socketId);
				bytesMessage.setIntProperty(Constants.MESSAGE_SERIAL_NO, getNextMessageSerialNo());
				bytesMessage.writeBytes(msg);
				queueSender.send(bytesMessage);
			}
		} catch (Throwable e) {
			if (!close) {
				logger.debug("Socket inbound handler encounter error", e);
			}
			try {
				close();
			} catch (JMSException e1) {

			}
		} finally {
			// The session is closed by the thread that used it, after the loop ends or fails.
			if (queueSession != null) {
				try {
					queueSession.close();
				} catch (JMSException e) {

				}
			}
		}
	}

	/**
	 * 退出本地线程，关闭资源
	 */
	public void close() throws JMSException {
		// Only the first close() while running sends the end notice; later calls skip it because
		// flag is already false.
		if (flag) {
			// 如果当前线程尚未结束，向远程发送socket结束消息
			sendCloseMessage();
		}
		flag = false;
		// Wakes a consumer blocked in getMessage so it sees flag false and exits.
		synchronized (messageList) {
			messageList.notifyAll();
		}
		try {
			// Closing the socket also breaks a blocked input.read() in run().
			socket.close(); // 关闭Socket
		} catch (IOException e) {

		}
		// Called from stop() as well, where the owner already holds the map lock, so the lock is
		// re-entered.
		socketOutbound.removeHandler(socketId);
	}

	/**
	 * 向远程的Socket提供者发送Socket结束的消息
	 */
	private void sendCloseMessage() {
		try {
			// 构造消息
			TextMessage textMessage = queueSession.createTextMessage("");
			// 消息的类型为要求结束标志属性
			textMessage.setBooleanProperty(Constants.END_SOCKET, true);
			// 消息附带socket的标识
			textMessage.setStringProperty(Constants.SOCKET_ID, socketId);
			// 发送消息
			queueSender.send(textMessage);
		} catch (Throwable e) {
			logger.error("Send close message fail", e);
		}
	}

	/**
	 * 从1开始递增
	 * 
	 * @return
	 */
	private int getNextMessageSerialNo() {
		// Post-increment returns 1 on the first call, then 2, 3 and so on.
		return messageSerialNo++;
	}

	/**
	 * Out-of-order messages keyed by serial number; used only by the consumer thread.
	 */
	private HashMap<Integer, BytesMessage> dataMap = new HashMap<Integer, BytesMessage>();
	/**
	 * addMessage inserts at the head and getMessage removes from the tail, so messages come out in
	 * arrival order.
	 */
	private LinkedList<Message> messageList = new LinkedList<Message>();
	// 为true时表示socket已被关闭，不再处理消息
	private boolean close;
	// 收到结束消息时仍有缓存的乱序数据，需将其写出后再关闭socket
	private boolean closeWhenSendEnd;

	public Message getMessage() {
		synchronized (messageList) {
			// Returns null only when flag is false and nothing is queued; an interrupt is
			// re-flagged and the wait repeats while flag holds.
			while (messageList.size() < 1 && flag) {
				try {
					messageList.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			if (messageList.isEmpty()) {
				return null;
			}
			return messageList.removeLast();
		}
	}

	public void addMessage(Message msg) {
		synchronized (messageList) {
			messageList.addFirst(msg);
			messageList.notify();
		}
	}

	/**
	 * 处理队列传递过来的消息的线程类
	 * 
	 *
	 */
	class MessageConsumer extends Thread {
		/**
		 * 线程实现方法
		 */
		public void run() {
			// A null from getMessage only comes after flag turns false, and onMessage then returns
			// at once.
			while (flag) {
				Message msg = getMessage();
				onMessage(msg);
			}
		}

		public void onMessage(Message message) {
			try {
				if (!flag) {
					return;
				}
				if (close) {
					return;
				}
				if (message instanceof BytesMessage) {
					// 从BytesMessage中读取数据，并写入Socket
					BytesMessage bytesMessage = (BytesMessage) message;
					int serialNo = message.getIntProperty(Constants.MESSAGE_SERIAL_NO);
					// Example: expecting 3, messages arrive as 5, 4, 3. Numbers 5 and 4 are
					// buffered; 3 is written, then reWriteMessage writes 4 and 5, leaving 6
					// expected.
					if (serialNo == remoteMessageSerialNo) {
						writeMessage(bytesMessage);
						remoteMessageSerialNo++;
						reWriteMessage();
					} else {
						// A put is allowed while the size is at most 100, so up to 101 messages
						// wait; the next early arrival throws and the catch below closes the
						// socket.
						if (dataMap.size() > 100) {
							throw new IllegalStateException("Data has droped");
						}
						dataMap.put(serialNo, bytesMessage);
					}
				} else {
					// Any non-bytes message is cast as text; another type fails the cast and the
					// catch closes the socket.
					TextMessage textMessage = (TextMessage) message;
					// 属性是否包含要求结束标志，如果是，直接关闭Socket
					if (textMessage.getBooleanProperty(Constants.END_SOCKET)) {
						// Buffered out-of-order data is still waiting, so closing is deferred until
						// reWriteMessage has written all of it.
						if (dataMap.size() > 0) {
							closeWhenSendEnd = true;
						} else {
							// Setting close stops further writes, and the socket close makes the
							// reading loop in run() finish.
							close = true;
							try {
								socket.close();
							} catch (IOException e) {

							}
						}
					}
				}
			} catch (Throwable e) {
				if (!flag) {
					return;
				}
				// Any failure while running ends this connection by closing the socket; during
				// shutdown it is ignored.
				close = true;
				try {
					socket.close();
				} catch (IOException e1) {

				}
				logger.error("Socket inbound handler encounter error", e);
			}
		}

		private void reWriteMessage() throws JMSException, IOException {
			BytesMessage bytesMessage = dataMap.remove(remoteMessageSerialNo);
			while (bytesMessage != null) {
				writeMessage(bytesMessage);
				remoteMessageSerialNo++;
				bytesMessage = dataMap.remove(remoteMessageSerialNo);
			}
			// Completes a close deferred by an end notice, once the buffered messages are all
			// written.
			if (closeWhenSendEnd && dataMap.isEmpty()) {
				close = true;
				try {
					socket.close();
				} catch (IOException e) {

				}
			}
		}

		private void writeMessage(BytesMessage bytesMessage) throws JMSException, IOException {
			byte[] data = readBytesMessage(bytesMessage);
			socketOutput.write(data);
		}

		/**
		 * Copies the body in 1024-byte steps until readBytes returns -1 at its end.
		 */
		private byte[] readBytesMessage(BytesMessage bytesMessage) throws JMSException {
			byte[] buf = new byte[1024];
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			int len;
			while ((len = bytesMessage.readBytes(buf)) != -1) {
				byteArray.write(buf, 0, len);
			}
			return byteArray.toByteArray();
		}
	}

	public String getSocketId() {
		return socketId;
	}
}
