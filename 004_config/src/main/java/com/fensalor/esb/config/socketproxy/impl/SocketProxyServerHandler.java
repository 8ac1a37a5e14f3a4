/*
 * Bridges one accepted socket to JMS queues. This handler thread reads raw bytes from the socket
 * and sends each chunk to the model's request queue as a numbered BytesMessage. An inner consumer
 * thread takes response messages from a shared list, restores their order by serial number and
 * writes them back to the socket. Before any data is sent, init announces the new socket with a
 * Create_New_Socket text message, and either side ends the session with an End_Socket message. The
 * flag, close and closeWhenSendEnd fields coordinate shutdown between the two threads, and
 * messageList, guarded by its own monitor and fed by addMessage, is where responses are handed
 * over.
 */
package com.fensalor.esb.config.socketproxy.impl;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.socketproxy.model.SocketServerModel;
import com.fensalor.jms.client.admin.JmsAdminException;
import com.fensalor.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedList;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.NamingException;

/**
 * 负责在Socket请求与消息之间进行转换
 * 
 */
public class SocketProxyServerHandler extends Thread {
	private static final Logger logger = Logger.getLogger(SocketProxyServerHandler.class.getName());
	private Socket socket;
	/**
	 * Loop condition for both threads; it is volatile because close() clears it on one thread
	 * while the other thread reads it.
	 */
	private volatile boolean flag;
	private SocketServerModel model;
	/**
	 * Serial number for the next outbound request chunk, starting at 1.
	 */
	private int messageSerialNo = 1;
	/**
	 * Next response serial number expected from the queue; responses with other numbers wait in
	 * dataMap.
	 */
	private int remoteMessageSerialNo = 1;
	/**
	 * Largest number of bytes taken from the socket in one read, so each request message carries
	 * at most 32768 bytes.
	 */
	public final static int BUFFER_SIZE = 32768;
	private Connection queueConnection;
	private Session queueSession;
	private MessageProducer queueSender;
	private String socketId;
	private SocketProxyServer socketInbound;
	private MessageConsumer messageConsumer;

	/**
	 * Only stores its arguments; the JMS session, the producer and the consumer thread are created
	 * in init when the thread runs.
	 */
	public SocketProxyServerHandler(String socketId,
			SocketProxyServer socketInbound,Socket socket,
			SocketServerModel model,
			Connection queueConnection) throws NamingException, JMSException,
			IOException {
		super();
		this.socketId = socketId;
		this.socketInbound = socketInbound;
		this.socket = socket;
		this.model = model;
		this.queueConnection = queueConnection;
		this.flag = true;
	}

	/**
	 * The announce message is sent with the timeout as time-to-live and the producer's default
	 * delivery mode. Only afterwards is the mode switched to NON_PERSISTENT, so data and close
	 * messages are non-persistent. The consumer starts last, once the session and producer exist.
	 */
	private void init() throws NamingException, JMSException, IOException,
			JmsAdminException, ESBException {
		queueSession = queueConnection
				.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue sendQueue = queueSession.createQueue(model.getRequestQueue());
		queueSender = queueSession.createProducer(sendQueue);
		TextMessage textMessage = queueSession.createTextMessage("");
		textMessage.setStringProperty("Create_New_Socket", "true");
		textMessage.setStringProperty("Socket_ID", socketId);
		queueSender.setTimeToLive(model.getTimeout());
		queueSender.send(textMessage);
		queueSender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		messageConsumer = new MessageConsumer();
		messageConsumer.start();
	}

	/**
	 * 负责从socket接收请求信息，并发送到请求队列中<br/>
	 * 且创建一个消息监听器，负责接收队列中返回的响应信息，并写入socket
	 */
	public void run() {
		try {
			init();
			InputStream input = socket.getInputStream();
			byte[] bufArray = new byte[BUFFER_SIZE];
			int len;
			// 读取socket中的信息，并直接发送到请求队列中
			while (flag) {
				// close() clears flag, so continue leads straight to the loop exit; the close
				// field is set by the consumer after it has closed the socket itself.
				if (socket.isClosed() || close) {
					close();
					continue;
				}
				len = input.read(bufArray);
				// -1 means the peer ended the stream.
				if (len == -1) {
					close();
					continue;
				} else if (len < 1) {
					continue;
				}
				// Copies only the bytes read, so a 10-byte read gives a 10-byte message body
				// rather than the full buffer.
				byte[] msg = new byte[len];
				System.arraycopy(bufArray, 0, msg, 0, len);
				BytesMessage bytesMessage = queueSession.createBytesMessage();
				bytesMessage.setStringProperty("Socket_ID", socketId);
				bytesMessage.setIntProperty("Socket_Serial_No",
						getNextMessageSerialNo());
				bytesMessage.writeBytes(msg);
				queueSender.send(bytesMessage);
			}
		} catch (Throwable e) {
			// When the consumer has closed the socket on purpose, the blocked read usually fails;
			// that expected error is not logged.
			if (!close) {
				logger.debug(
						"Socket inbound handler encounter error",
						e);
			}
			try {
				close();
			} catch (JMSException e1) {
			}
		} finally {
			// 关闭会话
			if (queueSession != null) {
				try {
					queueSession.close();
				} catch (JMSException e) {
				}
			}
		}
	}

	/**
	 * Can run more than once, from the read loop and again from the catch. Only the first call,
	 * while flag is still true, sends End_Socket, but every call closes the socket and removes the
	 * handler from socketInbound. notifyAll wakes the consumer blocked in getMessage so it sees
	 * flag false and ends.
	 */
	public void close() throws JMSException {
		if (flag) {
			sendCloseMessage();
		}
		flag = false;
		synchronized (messageList) {
			messageList.notifyAll();
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		socketInbound.removeHandler(socketId);
	}

	/**
	 * Failures are logged and swallowed so that closing carries on.
	 */
	private void sendCloseMessage() {
		try {
			TextMessage textMessage = queueSession.createTextMessage("");
			textMessage.setBooleanProperty("End_Socket", true);
			textMessage.setStringProperty("Socket_ID", socketId);
			queueSender.send(textMessage);
		} catch (Throwable e) {
			logger.error("Send close message fail", e);
		}
	}

	/**
	 * @return the messageSerialNo
	 */
	private int getNextMessageSerialNo() {
		// Post-increment: the first call returns 1, the next returns 2.
		return messageSerialNo++;
	}

	/**
	 * 负责从队列中获得返回内容
	 * 
	 */
	class MessageConsumer extends Thread {
		public MessageConsumer() {
		}

		/**
		 * getMessage returns null only after flag is cleared; onMessage then returns at its flag
		 * check, and the loop ends.
		 */
		public void run() {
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
				if (message instanceof BytesMessage) {
					BytesMessage bytesMessage = (BytesMessage) message;
					int serialNo = message
							.getIntProperty("Socket_Serial_No");
					// Example: responses arrive numbered 2, 3, 1. Messages 2 and 3 are parked in
					// dataMap; 1 matches, is written and the counter becomes 2, and reWriteMessage
					// then writes 2 and 3, leaving the counter at 4.
					if (serialNo == remoteMessageSerialNo) {
						writeMessage(bytesMessage);
						remoteMessageSerialNo++;
						reWriteMessage();
					} else {
						// The size is checked before adding, so at most 101 out-of-order messages
						// are held; the next one throws, and the catch below turns that into
						// closing the socket.
						if (dataMap.size() > 100) {
							throw new IllegalStateException("Data has droped");
						}
						dataMap.put(serialNo, bytesMessage);
					}
				} else {
					TextMessage textMessage = (TextMessage) message;
					if (textMessage.getBooleanProperty("End_Socket")) {
						// With responses still parked, closing waits until reWriteMessage drains
						// them.
						if (dataMap.size() > 0) {
							closeWhenSendEnd = true;
						} else {
							// Closing the socket ends the reader thread's blocking read, and that
							// thread then runs close().
							close = true;
							try {
								socket.close();
							} catch (IOException e1) {
							}
						}
					}
				}

			} catch (Throwable e) {
				// Errors after shutdown are ignored; otherwise the socket is closed so that the
				// reader thread shuts down too.
				if (!flag) {
					return;
				}
				close = true;
				try {
					socket.close();
				} catch (IOException e1) {
				}
				logger.error(
						"Socket inbound handler encounter error",
						e);
			}
		}

		private void reWriteMessage() throws JMSException, IOException {
			// Writes consecutive parked messages until a gap; a gap stays until the missing number
			// arrives.
			Object object = dataMap.remove(remoteMessageSerialNo);
			while (object != null) {
				writeMessage((BytesMessage) object);
				remoteMessageSerialNo++;
				object = dataMap.remove(remoteMessageSerialNo);
			}
			// Completes a close that End_Socket deferred, once every parked response has been
			// written.
			if (closeWhenSendEnd && dataMap.isEmpty()) {
				close = true;
				try {
					socket.close();
				} catch (IOException e1) {
				}
			}
		}

		private void writeMessage(BytesMessage bytesMessage)
				throws JMSException, IOException {
			byte[] data = readBytesMessage(bytesMessage);
			socket.getOutputStream().write(data);
		}

		/**
		 * Reads the body in 1024-byte chunks until readBytes returns -1 at the end of the body.
		 */
		private byte[] readBytesMessage(BytesMessage message)
				throws JMSException {
			byte[] buf = new byte[1024];
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			int len;
			while ((len = message.readBytes(buf)) != -1) {
				byteArray.write(buf, 0, len);
			}
			return byteArray.toByteArray();
		}
	}

	/**
	 * Out-of-order responses keyed by Socket_Serial_No; used only by the consumer's methods.
	 */
	private HashMap<Integer, BytesMessage> dataMap = new HashMap<Integer, BytesMessage>();
	/**
	 * Incoming messages; addFirst together with removeLast makes the list first-in, first-out.
	 */
	private LinkedList<Message> messageList = new LinkedList<Message>();

	public Message getMessage() {
		Message message;
		synchronized (messageList) {
			// Blocks until a message arrives or the handler closes. An interrupt is recorded again
			// but does not end the wait.
			while (messageList.size() < 1 && flag) {
				try {
					messageList.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// The list can be empty here only when flag went false.
			if (messageList.size() < 1) {
				return null;
			}
			message = messageList.removeLast();
		}
		return message;
	}

	/**
	 * notify wakes the one waiter, which is the consumer thread.
	 */
	public void addMessage(Message msg) {
		synchronized (messageList) {
			messageList.addFirst(msg);
			messageList.notify();
		}
	}

	/**
	 * Set by the consumer when it closes the socket itself, telling the reader that the end of the
	 * socket is intended.
	 */
	private boolean close;
	/**
	 * Set when End_Socket arrived while responses were still parked in dataMap.
	 */
	private boolean closeWhenSendEnd;

	public String getSocketId() {
		return socketId;
	}
}
