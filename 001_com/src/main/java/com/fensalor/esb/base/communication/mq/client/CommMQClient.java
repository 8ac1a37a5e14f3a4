/*
 * Turns calls on service interfaces into either direct local calls or request/reply exchanges over
 * JMS queues. getProxy picks the handler: calls routed to this node go straight to CommInvoker,
 * and calls routed elsewhere are marshalled by COMMInvocationHandler and passed to invoke. invoke
 * puts each request on requestQueue and blocks on a queue of its own, stored in responses under a
 * fresh id. The MessageSender thread sends requests to the route's queue, and the
 * MessageResponseReceiver thread matches each reply by its ESB_REQUEST_ID and hands it to the
 * waiting caller. start() must run before any remote call, because both threads build their
 * sessions from the shared connection.
 */
package com.fensalor.esb.base.communication.mq.client;

import com.fensalor.esb.base.communication.CommClient;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.CommRequest;
import com.fensalor.esb.base.communication.CommResponse;
import com.fensalor.esb.base.communication.InterfaceInfo;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.communication.UserToken;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

/**
 * 通讯客户端类
 */
public class CommMQClient {
	private final static Logger log = Logger.getLogger(CommMQClient.class.getName());
	/**
	 * Shared by both worker threads; their session fields are created from it when the threads are
	 * built, so it must be assigned first.
	 */
	private static Connection conn;
	private static MessageResponseReceiver receiver;
	private static MessageSender sender;
	/**
	 * Loop condition for the sender, the receiver and the reconnect thread; it is volatile so that
	 * stop() is seen on every thread.
	 */
	private static volatile boolean flag = true;
	/**
	 * Maps each pending call's id to its own hand-off queue; an entry lives only from the put in
	 * invoke until that call's poll returns or times out.
	 */
	private static Map<String, LinkedBlockingQueue<BytesMessage>> responses = new ConcurrentHashMap<String, LinkedBlockingQueue<BytesMessage>>();
	/**
	 * Feeds the single MessageSender thread, so callers never use the JMS session themselves.
	 */
	private static LinkedBlockingQueue<Request> requestQueue = new LinkedBlockingQueue<Request>();

	/**
	 * Unit of work passed from invoke to the sender thread; routeSuffix already carries the
	 * leading '@'.
	 */
	static class Request {
		String id;

		String routeSuffix;

		byte[] requestData;
	}

	public static void start() {
		flag = true;
		initConnection();
	}

	/**
	 * Closes any previous connection before opening a new one, then starts a new receiver thread
	 * and a new sender thread; both start() and the reconnect thread call it.
	 */
	private static void initConnection() {
		try {
			if (conn != null) {
				MQUtil.close(conn);
			}
			conn = MQUtil.createLocalConnection();
			conn.setExceptionListener(new ExceptionListener() {

				public void onException(final JMSException use) {
					// Reconnects on a separate thread, retrying every 20 seconds until it succeeds
					// or stop() clears flag.
					new Thread() {

						public void run() {
							while (flag) {
								try {
									initConnection();
									log.info("CommMQClient restarted");
									break;
								} catch (Throwable e) {
									if (flag){
										log.error("客户端连接失败",e);
										try {
											Thread.sleep(20000);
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
			conn.start();

			// The thread objects are built only after conn is assigned, because their session
			// fields are initialised from it.
			receiver = new MessageResponseReceiver();
			receiver.start();

			sender = new MessageSender();
			sender.start();

		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 获取通讯客户端
	 */
	public static CommClient getCommClient() {
		return createCommClient();
	}

	private static CommClient createCommClient() {
		return new CommClient() {

			public void close() throws IOException {
			}

			public <T> T getProxy(Class<T> interfaceClass) {
				// The default timeout is 30000 ms; it is used only when the call goes over MQ.
				return getProxy(null, 30000, interfaceClass);
			}

			public <T> T getProxy(String routeName, Class<T> interfaceClass) {
				return getProxy(routeName, 30000, interfaceClass);
			}

			public <T> T getProxy(long timeout, Class<T> interfaceClass) {
				return getProxy(null, timeout, interfaceClass);
			}

			@SuppressWarnings("unchecked")
			public <T> T getProxy(String routeName, long timeout, Class<T> interfaceClass) {
				InvocationHandler handler = null;
				try {
					// A null or empty route, or this node's own router name, means the interface
					// is served in this process, so calls skip messaging entirely.
					if (StringUtil.isNullOrEmpty(routeName) || routeName.equals(MQUtil.getRouterName())) {
						InterfaceInfo interfaceInfo = CommInvoker.getInterfaceInfo(interfaceClass.getName());
						handler = new AOPInvocationHandler(interfaceInfo, getUserToken());
					} else {
						handler = new COMMInvocationHandler(interfaceClass.getName(), routeName, getUserToken(),
								timeout);
					}
					return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(),
							new Class[] { interfaceClass }, handler);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	static class COMMInvocationHandler implements InvocationHandler {
		private String interfaceClassName;

		private UserToken token;

		private String routeSuffix;

		private long timeout;

		public COMMInvocationHandler(String interfaceClassName, String routeName, UserToken token, long timeout) {
			this.interfaceClassName = interfaceClassName;
			// The '@' is kept so the sender can append it to the request queue name, e.g. route
			// nodeA gives ESBRequestQueue@nodeA.
			this.routeSuffix = "@" + routeName;
			this.token = token;
			this.timeout = timeout;
		}

		/**
		 * Marshals the call and blocks in CommMQClient.invoke for up to timeout ms; it then
		 * rethrows any exception carried back in the response, or returns the result.
		 */
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			/* 构造请求消息对象 */
			CommRequest request = constructRequest(method, args);

			/* 发送请求,等待响应 */
			byte[] requestData = CommInvoker.marshObject(request);
			byte[] responseData = CommMQClient.invoke(routeSuffix, requestData, timeout);
			CommResponse response = (CommResponse) CommInvoker.unmarshObject(responseData);

			/* 处理请求响应对象 */
			if (response.getException() != null) {
				throw response.getException();
			}
			return response.getResult();
		}

		/**
		 * 构造请求对象
		 */
		private CommRequest constructRequest(Method method, Object[] args) {
			CommRequest request = new CommRequest();
			request.setInterfaceClassName(this.interfaceClassName);
			// Without a fixed token, the calling thread's current token is read on each call
			// instead of once when the proxy is created.
			if (this.token == null) {
				request.setUserToken(UserContext.getCurrentUserToken());
			} else {
				request.setUserToken(this.token);
			}

			MethodDescription identifier = method.getAnnotation(MethodDescription.class);
			// A MethodDescription value replaces the Java method name; a null or empty value falls
			// back to that name.
			if (identifier == null) {
				request.setMethodName(method.getName());
			} else {
				String methodName = identifier.value();
				if (StringUtil.isNullOrEmpty(methodName)) {
					methodName = method.getName();
				}
				request.setMethodName(methodName);
			}

			request.setArgs(args);
			return request;
		}
	}

	static class AOPInvocationHandler implements InvocationHandler {
		private InterfaceInfo interfaceInfo;

		private UserToken userToken;

		public AOPInvocationHandler(InterfaceInfo interfaceInfo, UserToken userToken) {
			this.interfaceInfo = interfaceInfo;
			this.userToken = userToken;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Sets the thread's current token before the call, replacing whatever token the
			// calling thread had.
			UserContext.setCurrentUserToken(userToken);
			return CommInvoker.invoke(method, interfaceInfo, args);
		}
	}

	/**
	 * Registers the reply queue under a fresh id before queuing the request, so a reply that
	 * arrives before poll starts is still caught. The reply body is a 4-byte length followed by
	 * that many bytes.
	 */
	public static byte[] invoke(String routeSuffix, byte[] requestData, long timeout) {
		try {
			// Ids start at the clock value from class loading and grow by one per call; e.g. a
			// start of 1700 gives "1700", then "1701".
			String uuid = Long.toString(id.getAndIncrement());
			LinkedBlockingQueue<BytesMessage> synQueue = new LinkedBlockingQueue<BytesMessage>();
			responses.put(uuid, synQueue);
			Request request = new Request();
			request.id = uuid;
			request.requestData = requestData;
			request.routeSuffix = routeSuffix;
			requestQueue.put(request);
			BytesMessage msg = synQueue.poll(timeout, TimeUnit.MILLISECONDS);
			// Removed whether or not a reply came, so a late reply finds no entry and the receiver
			// drops it.
			responses.remove(uuid);
			if (msg == null) {
				throw new IllegalStateException("接收响应超时");
			}
			int len = msg.readInt();
			byte[] responseData = new byte[len];
			msg.readBytes(responseData);
			return responseData;
		} catch (Exception e) {
			// This also catches the timeout exception above and wraps it; substring(1) strips the
			// '@', so the suffix @nodeA is reported as nodeA.
			throw new IllegalStateException("发送请求到服务器" + routeSuffix.substring(1) + "失败", e);
		}
	}

	/**
	 * Set during class initialisation, before any call to invoke can run.
	 */
	private static AtomicLong id = new AtomicLong(System.currentTimeMillis());

	static class MessageResponseReceiver extends Thread {
		private Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);

		private MessageConsumer consumer;

		MessageResponseReceiver() throws JMSException {
			Queue responseQueue = session.createQueue("ESBResponseQueue");
			consumer = session.createConsumer(responseQueue);
		}

		public void run() {
			while (flag) {
				try {
					// receive() returns null once the consumer is closed; the loop then checks
					// flag again.
					BytesMessage responseMsg = (BytesMessage) consumer.receive();
					if(responseMsg==null){
						continue;
					}
					String requestId = responseMsg.getStringProperty("ESB_REQUEST_ID");
					LinkedBlockingQueue<BytesMessage> synQueue = responses.get(requestId);
					// With no entry, the caller has already timed out or the id is unknown, so the
					// reply is discarded.
					if (synQueue != null) {
						synQueue.put(responseMsg);
					}
				} catch (JMSException e) {
					// A JMS failure ends this thread without a retry; a new receiver is created
					// only when initConnection runs again.
					log.error("接收数据异常",e);
					break;
				} catch (Throwable e) {
					// Any other error is logged, and the loop resumes after a 5-second pause.
					log.error("接收数据异常", e);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException x) {
						Thread.currentThread().interrupt();

					}
				}
			}
		}

	}

	static class MessageSender extends Thread {

		private Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);

		MessageSender() throws JMSException {

		}

		public void run() {
			while (flag) {
				try {
					// Waits at most 10 seconds, so the loop can notice that flag has been cleared.
					Request request = requestQueue.poll(10, TimeUnit.SECONDS);
					if (request == null) {
						continue;
					}
					// Each request gets its own producer on the route's queue, and the finally
					// block closes it even if the send fails.
					Queue requestQueue = session.createQueue("ESBRequestQueue" + request.routeSuffix);
					MessageProducer producer = session.createProducer(requestQueue);
					try {
						producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
						BytesMessage requestMsg = session.createBytesMessage();
						requestMsg.setBooleanProperty("MQ_FENSALOR_DebugRouting", true);

						requestMsg.writeInt(request.requestData.length);
						requestMsg.writeBytes(request.requestData);
						// Replies come back on the shared response queue and carry the same
						// ESB_REQUEST_ID, which the receiver uses to find the waiting caller.
						Queue responseQueue = session.createQueue("ESBResponseQueue");
						requestMsg.setJMSReplyTo(responseQueue);
						requestMsg.setStringProperty("ESB_REQUEST_ID", request.id);
						producer.send(requestMsg);
					} finally {
						producer.close();
					}
				} catch (JMSException e) {
					log.error("接收数据异常", e);
					// After a reconnect the static sender field points to a newer thread, so this
					// older one exits; the current sender keeps looping.
					if (sender != this) {
						break;
					}
				} catch (Throwable e) {
					log.error("接收数据异常", e);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException x) {
						Thread.currentThread().interrupt();

					}
				}
			}

		}
	}

	public static void stop() {
		// Clearing flag before closing lets the worker and reconnect loops stop instead of
		// retrying.
		flag = false;
		MQUtil.close(conn);
	}
}
