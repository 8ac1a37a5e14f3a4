/*
 * Runs an event bus over a JMS queue. sendEvent wraps an Event in an ObjectMessage on
 * ESBEventQueue, or on a route-suffixed queue. A consumer thread started by start() receives each
 * message inside a JTA transaction and passes it to the handlers registered for the event's exact
 * class. The static flag gates sending and ends both background loops, and the shared XA
 * connection is replaced on each restart. start must run before sendEvent.
 */
package com.fensalor.esb.base.communication.event;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.XAConnection;
import javax.jms.XASession;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class EventManager {
	private static final Logger log = Logger.getLogger(EventManager.class
			.getName());
	/**
	 * True from start until stop, and read by sendEvent, the consumer loop and the restart loop.
	 */
	private static volatile boolean flag;
	private static volatile XAConnection connection;
	private static final String EVENT_QUEUE = "ESBEventQueue";
	/**
	 * Handler lists keyed by event class; getHandlers uses putIfAbsent so concurrent first lookups
	 * end up sharing one list.
	 */
	private static ConcurrentHashMap<Class<? extends Event>, Vector<EventHandler<?>>> handlers = new ConcurrentHashMap<Class<? extends Event>, Vector<EventHandler<?>>>();

	public static void start() throws ESBException, JMSException {
		flag = true;
		_start();
	}

	private static void _start() throws JMSException, ESBException {
		// Closes any earlier connection first, so a restart does not leave the old one open.
		MQUtil.close(connection);
		connection = MQUtil.createXAConnection();
		connection.start();
		// On a connection failure a new thread retries _start every 30 seconds until one succeeds
		// or stop clears flag; each success starts a fresh consumer thread on the new connection.
		connection.setExceptionListener(new ExceptionListener() {
			public void onException(JMSException exception) {
				new Thread() {
					@Override
					public void run() {
						while (flag) {
							try {
								_start();
								log.info("EventManager restarted");
								break;
							} catch (Throwable e) {
								if (flag) {
									log.error(e.getMessage(), e);
									try {
										Thread.sleep(30 * 1000);
									} catch (InterruptedException e1) {
										Thread.currentThread().interrupt();
									}
								}
							}
						}
					}
				}.start();
			}
		});
		new Thread() {
			@Override
			public void run() {
				XASession session = null;
				try {
					session = connection.createXASession();
					Queue queue = session.createQueue(EVENT_QUEUE);
					MessageConsumer consumer = session.createConsumer(queue);
					TransactionManager transactionManager = Config
							.getTransactionManager();
					// Each pass opens a transaction, enlists the session and waits up to 5
					// seconds, so flag is checked again at least that often.
					while (flag) {
						Event event = null;
						try {
							transactionManager.begin();
							transactionManager.getTransaction().enlistResource(
									session.getXAResource());
							ObjectMessage msg = (ObjectMessage) consumer
									.receive(5000);
							if (msg == null) {
								// An empty receive still commits, which closes the transaction
								// that was just begun before the next pass.
								transactionManager.commit();
								continue;
							}
							event = (Event) msg.getObject();
							processEvent(event);
							// Commit comes only after every handler has run; a handler exception
							// leads to rollback, so the receive is undone as well.
							transactionManager.commit();
						} catch (JMSException e) {
							log.error("接收数据异常", e);
							try {
								transactionManager.rollback();
							} catch (Exception e1) {
								if (flag) {
									log.error("事务回滚失败", e1);
								}
							}
							// A JMS failure ends this consumer loop after rollback, while other
							// failures pause 5 seconds and retry as long as flag holds.
							break;
						} catch (Throwable t) {
							if (flag) {
								log.error("处理事件失败:" + event, t);
							}
							try {
								transactionManager.rollback();
							} catch (Exception e) {
								if (flag) {
									log.error("事务回滚失败", e);
								}
							}
							if (flag) {
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}
							} else {
								break;
							}
						}
					}
				} catch (JMSException e) {
					log.error("", e);
				} finally {
					MQUtil.close(session);
				}
			}
		}.start();
	}

	public static void stop() {
		// Clears flag before closing, so the loops and the restart thread treat the closing errors
		// as shutdown.
		flag = false;
		MQUtil.close(connection);
	}

	public synchronized static <T extends Event> void registerEventHandler(
			Class<T> clz, EventHandler<T> handler) {
		Vector<EventHandler<?>> handlerList = getHandlers(clz);
		handlerList.add(handler);
	}

	private static <T extends Event> Vector<EventHandler<?>> getHandlers(
			Class<T> clz) {
		Vector<EventHandler<?>> handlerList = handlers.get(clz);
		if (handlerList == null) {
			handlerList = new Vector<EventHandler<?>>();
			Vector<EventHandler<?>> existing = handlers.putIfAbsent(clz, handlerList);
			if (existing != null) {
				handlerList = existing;
			}
		}
		return handlerList;
	}

	/**
	 * 发送事件
	 * 
	 * @param routeName
	 *            将事件路由到指定的队列，为空时发送到默认队列
	 * @param event
	 * @throws ESBException
	 */
	public static void sendEvent(String routeName, Event event)
			throws ESBException {
		if (!flag) {
			throw new ESBException(ExceptionCode.SR, "服务注册库未启动");
		}
		TransactionManager transactionManager = Config.getTransactionManager();
		Transaction transaction = null;
		Session session = null;
		try {
			transaction = transactionManager.getTransaction();
			// Inside a caller's JTA transaction the send joins it, and the XA session is closed by
			// the Synchronization after completion; otherwise a non-transacted session is used and
			// closed in finally.
			if (transaction != null) {
				final XASession xaSession;
				xaSession = connection.createXASession();
				transaction.enlistResource(xaSession.getXAResource());
				transaction.registerSynchronization(new Synchronization() {
					public void afterCompletion(int status) {
						if (xaSession != null) {
							try {
								xaSession.close();
								log.debug("JMS Session closed");
							} catch (JMSException e) {
								log.error("Close JMS Session failed", e);
							}
						}
					}

					public void beforeCompletion() {
					}
				});
				session = xaSession;
			} else {
				session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		try {
			String routeSuffix = "";
			// For example routeName "orders" gives queue "ESBEventQueue@orders", while null or
			// empty keeps the default queue the consumer reads.
			if (!StringUtil.isNullOrEmpty(routeName)) {
				routeSuffix = "@" + routeName;
			}
			Queue queue = session.createQueue(EVENT_QUEUE + routeSuffix);
			MessageProducer producer = session.createProducer(queue);
			ObjectMessage msg = session.createObjectMessage(event);
			producer.send(msg);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.BASE_COMMUNICATION, e);
		} finally {
			if (transaction == null) {
				MQUtil.close(session);
			}
		}

	}

	@SuppressWarnings("unchecked")
	private static void processEvent(Event event) throws ESBException {
		// Looks up by the runtime class alone, so handlers registered for a supertype or interface
		// are not called; handlers run in registration order, and the first exception stops the
		// rest.
		Vector<EventHandler<?>> handlerList = getHandlers(event.getClass());
		for (EventHandler eventHandler : handlerList) {
			eventHandler._handle(event);
		}
	}

	/**
	 * 发送事件
	 * 
	 * @param event
	 * @throws ESBException
	 */
	public static void addEvent(Event event) throws ESBException {
		// Same as sendEvent with no route, i.e. the default queue.
		EventManager.sendEvent(null, event);
	}
}
