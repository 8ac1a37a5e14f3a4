/*
 * Serves requests that arrive on the ESBRequestQueue JMS queue and sends each result back to the
 * reply-to destination of its request. The Receiver thread takes each bytes message and tags it
 * with client info. It then hands the message to a pool thread running RequestProcessor. That
 * thread decodes the length-prefixed request, runs it through CommInvoker, and puts a Response on
 * a shared queue. The single Sender thread drains that queue and answers with the same request id.
 * start() also starts CommMQClient, and a connection failure makes _start rebuild the connection
 * and both threads.
 */
package com.fensalor.esb.base.communication.mq.server;

import com.fensalor.esb.base.communication.ClientInfo;
import com.fensalor.esb.base.communication.ClientType;
import com.fensalor.esb.base.communication.CommContext;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.communication.mq.client.CommMQClient;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.lang.concurrent.ThreadPoolServiceUtil;
import com.fensalor.logging.Logger;

import java.util.concurrent.LinkedBlockingQueue;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

/**
 * MQ服务端
 */
public class CommMQServer {
	private final static Logger log = Logger.getLogger(CommMQServer.class.getName());

	private static volatile boolean flag;// 运行标志

	private static volatile Connection connection;

	/**
	 * Hand-off from the pool threads running RequestProcessor to the single Sender thread.
	 */
	private static LinkedBlockingQueue<Response> responses = new LinkedBlockingQueue<Response>();

	/**
	 * Fallback route name, used when a request carries no routing track.
	 */
	private static String routeName;

	/**
	 * Kept so that a restart or stop() can interrupt the old sender; its blocking take() then ends
	 * its loop.
	 */
	private static volatile Sender currentSender;

	static class Response {
		byte[] responseData;

		BytesMessage message;
	}

	/**
	 * Starts this node's server side first, then the client, so any process that serves requests
	 * can also make calls.
	 */
	public static void start() throws JMSException, ESBException {
		flag = true;
		routeName = MQUtil.getRouterName();
		_start();
		CommMQClient.start();
	}

	private static void _start() throws JMSException, ESBException {
		if (currentSender != null) {
			currentSender.interrupt();
		}
		MQUtil.close(connection);
		connection = MQUtil.createLocalConnection();
		connection.start();
		// On a connection failure, a new thread reruns _start every 30 seconds until it succeeds
		// or flag is cleared.
		connection.setExceptionListener(new ExceptionListener() {

			public void onException(JMSException use) {
				new Thread() {
					public void run() {
						while (flag) {
							try {
								_start();
								break;
							} catch (Throwable e) {
								if (flag) {
									log.warning(e.getMessage(), e);
									try {
										Thread.sleep(1000 * 30);
									} catch (InterruptedException x) {
										Thread.currentThread().interrupt();

									}
								}
							}
						}
					}
				}.start();
			}
		});

		Receiver receiver = new Receiver();
		receiver.setName("Communication Receiver");
		receiver.start();

		Sender sender = new Sender();
		sender.setName("Communication Sender");
		currentSender = sender;
		sender.start();
	}

	public static void stop() {
		flag = false;
		if (currentSender != null) {
			currentSender.interrupt();
		}
		MQUtil.close(connection);
		CommMQClient.stop();
	}

	static class Receiver extends Thread {

		private Session session;

		private MessageConsumer receiver;

		private void init() throws Throwable {
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue receiveQueue = session.createQueue("ESBRequestQueue");
			receiver = session.createConsumer(receiveQueue);
		}

		public void run() {
			try {
				init();
			} catch (Throwable e) {
				log.error("创建通讯服务端失败", e);
				return;
			}
			while (flag) {
				// Tells a failed receive(), which ends the loop, apart from an error while
				// dispatching a message already taken, after which the loop continues.
				boolean received = false;
				try {
					Message incoming = receiver.receive();
					received = true;
					// Skips messages that are not bytes messages, along with the null that
					// receive() gives when the consumer is closed.
					if (!(incoming instanceof BytesMessage)) {
						continue;
					}
					BytesMessage message = (BytesMessage) incoming;
					String address = MuxerAdapter.INSTANCE.getBindAddress();
					ClientInfo clientInfo = new ClientInfo(ClientType.MQ, getRouteName(message), address, address, 0);
					// Set on this thread only while dispatching, and cleared in finally;
					// RequestProcessor sets it again on the pool thread.
					CommContext.setCurrentClientInfo(clientInfo);
					ThreadPoolServiceUtil.getDefaultThreadPool().run(new RequestProcessor(message, clientInfo));
				} catch (Throwable e) {
					if (flag) {
						log.error(e.getMessage(), e);
					}
					if (!received) {
						break;
					}
				} finally {
					CommContext.setCurrentClientInfo(null);
				}
			}
			MQUtil.close(session);
		}

		/**
		 * Takes the part of the routing track before the first '/', e.g. "a/b" gives "a"; a
		 * missing or empty track gives this node's routeName.
		 */
		private String getRouteName(BytesMessage message) throws JMSException {
			String track = message.getStringProperty("MQ_FENSALOR_RoutingTrack");
			if (StringUtil.isNullOrEmpty(track)) {
				return routeName;
			}
			if (track.indexOf('/') != -1) {
				return track.substring(0, track.indexOf('/'));
			}
			return track;
		}
	}

	static class Sender extends Thread {
		private Session session;

		private MessageProducer sender;

		private void init() throws Throwable {
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// A producer with no fixed destination, so each reply can go to the reply-to queue of
			// its own request.
			sender = session.createProducer(null);
			sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		}

		public void run() {
			try {
				init();
			} catch (Throwable e) {
				log.error("创建通讯服务端失败", e);
				return;
			}
			while (flag) {
				try {
					Response response = responses.take();
					String requestId = response.message.getStringProperty("ESB_REQUEST_ID");
					BytesMessage msg = session.createBytesMessage();
					// Copying ESB_REQUEST_ID lets the client's receiver match this reply to the
					// waiting caller; the body uses the same length-prefixed framing as requests.
					msg.setStringProperty("ESB_REQUEST_ID", requestId);
					msg.writeInt(response.responseData.length);
					msg.writeBytes(response.responseData);
					sender.send(response.message.getJMSReplyTo(), msg);
				} catch (InterruptedException e) {
					break;
				} catch (Throwable e) {
					if (flag) {
						log.warning("通讯异常:" + e.getMessage(), e);
					}
				}
			}
			MQUtil.close(session);
		}
	}

	static class RequestProcessor extends Thread {
		private BytesMessage message;

		private ClientInfo clientInfo;

		public RequestProcessor(BytesMessage message, ClientInfo clientInfo) {
			this.message = message;
			this.clientInfo = clientInfo;
		}

		/**
		 * Reads the length-prefixed request and runs it through CommInvoker with the client info
		 * set on this thread. If reading or invoking throws, nothing is queued, so the caller gets
		 * no reply.
		 */
		public void run() {
			byte[] response = null;
			try {
				int len = message.readInt();
				byte[] requestData = new byte[len];
				message.readBytes(requestData);
				CommContext.setCurrentClientInfo(clientInfo);
				response = CommInvoker.invoke(requestData);
			} catch (Throwable e) {
				if (flag) {
					log.error("解析请求错误", e);
				}
				return;
			}

			// Keeps the original message, so the Sender can read its reply-to destination and
			// request id.
			Response res = new Response();
			res.message = message;

			try {
				res.responseData = response;
			} catch (Exception e) {
				log.error("发送响应失败", e);
			}

			try {
				responses.put(res);
			} catch (InterruptedException e) {
				log.error("发送响应失败", e);
				Thread.currentThread().interrupt();
			}
		}
	}

}
