/*
 * Keeps one JMS queue listener per channel name, created lazily and held in a static map. start
 * resolves the connection factory and queue name, from defaults or from JMSConfigInfo, then builds
 * connection, session and receiver and attaches a JMSEventMessageListener; stop tears them down
 * and nulls the fields so start can run again. A connection exception schedules a background task
 * that cycles stop and start until a start succeeds, and both methods lock the instance so that
 * task and outside callers cannot interleave.
 */
package com.fensalor.esb.base.eda.channel.sender.impl.jms.transit;

import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.listener.JMSEventMessageListener;
import com.fensalor.esb.base.eda.exception.EDARuntimeException;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.lang.concurrent.ThreadPoolServiceUtil;
import com.fensalor.esb.base.util.lang.exception.ExceptionUtil;
import com.fensalor.logging.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

public class JMSQueueListenManager implements IJMSListenManager {

	private final static Logger logger = Logger.getLogger(JMSQueueListenManager.class.getName());

	private QueueConnectionFactory queueConnectionFactory;
	private Queue queue;

	private QueueConnection queueConnection;

	private QueueSession queueSession;
	private QueueReceiver queueReceiver;

	private String queueName;

	private JMSConfigInfo jmsConfigInfo;

	/**
	 * Keyed by channel name and never cleared here, so each channel's manager lives as long as the
	 * class.
	 */
	private static Map<String, JMSQueueListenManager> listenManagers = new HashMap<String, JMSQueueListenManager>();

	/**
	 * The config passed on later calls for an already registered channel is ignored; only the
	 * first call's JMSConfigInfo is kept.
	 */
	public synchronized static JMSQueueListenManager getInstance(String channelName, JMSConfigInfo jmsConfigInfo) {
		JMSQueueListenManager listenManager = listenManagers.get(channelName);
		if (listenManager == null) {
			listenManager = new JMSQueueListenManager(jmsConfigInfo);
			listenManagers.put(channelName, listenManager);
		}
		return listenManager;
	}

	private JMSQueueListenManager(JMSConfigInfo jmsConfigInfo) {
		this.jmsConfigInfo = jmsConfigInfo;
	}

	public JMSQueueListenManager getListenManager(String channelName) {
		return listenManagers.get(channelName);
	}

	/**
	 * Returns the live values view of the static map, not a copy.
	 */
	public static Collection<JMSQueueListenManager> getListenManagers() {
		return listenManagers.values();
	}

	/**
	 * Does nothing; all setup happens in start.
	 */
	public void initialize() {

	}

	public synchronized void start() {
		InitialContext ctx = null;
		try {
			// Default mode ignores every other JMSConfigInfo field and uses the JNDI defaults with
			// EDAQueue.
			if (jmsConfigInfo.isUseDefaultConfig()) {
				ctx = JMSHelper.getDefaultInitialContext();
				queueConnectionFactory = (QueueConnectionFactory) ctx.lookup(JMSHelper.DEFAULT_CONTEXT_FACTORY_JNDI_NAME);
				queueName = JMSHelper.DEFAULT_EVENT_QUEUE_NAME;
			} else {
				ctx = JMSHelper.getInitialContext(jmsConfigInfo);
				if (StringUtil.isNullOrEmpty(jmsConfigInfo.getContextFactoryJNDIName())) {
					queueConnectionFactory = (QueueConnectionFactory) ctx.lookup(JMSHelper.DEFAULT_CONTEXT_FACTORY_JNDI_NAME);
				} else {
					queueConnectionFactory = (QueueConnectionFactory) ctx.lookup(jmsConfigInfo.getContextFactoryJNDIName());
				}
				// Example: with listenQueueName null or empty, queueName becomes EDAQueue; with
				// "orders" it is "orders".
				if (StringUtil.isNullOrEmpty(jmsConfigInfo.getListenQueueName())) {
					queueName = JMSHelper.DEFAULT_EVENT_QUEUE_NAME;
				} else {
					queueName = jmsConfigInfo.getListenQueueName();
				}
			}
			queueConnection = queueConnectionFactory.createQueueConnection();
			// Non-transacted session with automatic acknowledgement, so a message counts as
			// received once its listener returns.
			queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			queue = queueSession.createQueue(queueName);
			queueReceiver = queueSession.createReceiver(queue);
			// on connection failure, keep restarting every 10 seconds until it succeeds
			queueConnection.setExceptionListener(new ExceptionListener() {
				public void onException(JMSException e) {
					ThreadPoolServiceUtil.getDefaultThreadPool().run(new Runnable() {
						@Override
						public void run() {
							while (true) {
								try {
									// Stopping first releases the failed connection's resources
									// and resets the fields before start rebuilds them.
									JMSQueueListenManager.this.stop();
									JMSQueueListenManager.this.start();
									logger.info("JMSQueueListenManager restarted");
									break;
								} catch (Throwable t) {
									logger.warning(ExceptionUtil.getRootCause(t).getMessage());
									try {
										Thread.sleep(10000);
									} catch (InterruptedException e) {
										// The interrupt flag stays set and reconnection ends.
										Thread.currentThread().interrupt();
										return;
									}
								}
							}
						}
					});
				}
			});

			queueReceiver.setMessageListener(new JMSEventMessageListener(queueConnection));
			// Started last so no message is delivered before the listener is attached.
			queueConnection.start();
		} catch (Exception e) {
			logger.fatal("JMSTopicListenManager Start unsuccessfully", e);
			throw new EDARuntimeException("JMSTopicListenManager Start unsuccessfully", e);
		}

	}

	public synchronized void stop() {
		try{
			if (queueConnection != null) {
				queueConnection.stop();
			}
		}catch(JMSException je){
			logger.warning("JMSQueueListenManager stop unsuccessfully: " + je.getMessage());
		}
		// The receiver goes to the MessageConsumer varargs overload, which skips null, so stop is
		// harmless on a manager that never started.
		JMSHelper.close(queueReceiver);
		JMSHelper.close(queueConnection, queueSession);

		// queueName and jmsConfigInfo are kept, so a later start reuses the same configuration.
		this.queueConnectionFactory = null;
		this.queue = null;
		this.queueConnection = null;
		this.queueSession = null;
		this.queueReceiver = null;
	}

	/**
	 * Stops every registered queue manager, not only this one.
	 */
	public void stopAll() {
		for (JMSQueueListenManager listenManager : getListenManagers()) {
			listenManager.stop();
		}
	}
}
