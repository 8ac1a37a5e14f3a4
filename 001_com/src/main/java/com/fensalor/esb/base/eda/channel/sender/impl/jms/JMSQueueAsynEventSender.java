/*
 * Sends each event as a persistent object message to a JMS queue and returns without waiting for a
 * reply. Every doSend call looks up the connection factory through JNDI, opens its own connection,
 * session and sender, sends once, and closes them in the finally block, so no JMS state is kept
 * between calls.
 */
package com.fensalor.esb.base.eda.channel.sender.impl.jms;

import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSConfigInfo;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSHelper;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.ReplyEvent;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

public class JMSQueueAsynEventSender extends AbstractJMSEventSender {
	private static final Logger logger = Logger.getLogger(JMSQueueAsynEventSender.class.getName());

	public JMSQueueAsynEventSender(String channelName, JMSConfigInfo jmsConfigInfo) {
		super(channelName, jmsConfigInfo);

	}

	@Override
	protected ReplyEvent doSend(CommonEvent ev) throws EDAException {
		QueueConnectionFactory queueConnectionFactory = null;
		Queue queue = null;
		QueueConnection queueConnection = null;
		QueueSession queueSession = null;
		QueueSender queueSender = null;
		String queueName = null;
		InitialContext ctx = null;
		try {
			// With the default config flag set, any configured names are ignored and the fixed
			// JNDI and queue names are used.
			if (getJMSConfigInfo().isUseDefaultConfig()) {
				ctx = JMSHelper.getDefaultInitialContext();
				queueConnectionFactory = (QueueConnectionFactory) ctx.lookup("jms/ConnectionFactory");
				queueName = "EDAQueue";
			} else {
				// init jndi connect parameters
				ctx = JMSHelper.getInitialContext(getJMSConfigInfo());
				// lookup queue-connection-factory
				if (StringUtil.isNullOrEmpty(getJMSConfigInfo().getContextFactoryJNDIName())) {
					// A null or empty factory JNDI name falls back to the same name the default
					// branch uses.
					queueConnectionFactory = (QueueConnectionFactory) ctx
							.lookup("jms/ConnectionFactory");
				} else {
					queueConnectionFactory = (QueueConnectionFactory) ctx
							.lookup(getJMSConfigInfo().getContextFactoryJNDIName());
				}
				// set queue name
				if (StringUtil.isNullOrEmpty(getJMSConfigInfo().getSendQueueName())) {
					// Example: a config whose send queue name is empty sends to EDAQueue, the same
					// queue the default branch uses.
					queueName = "EDAQueue";
				} else {
					queueName = getJMSConfigInfo().getSendQueueName();
				}
			}

			// init queueconnection
			queueConnection = queueConnectionFactory.createQueueConnection();
			queueConnection.start();
			// init queueSession
			queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			// create send queue
			queue = queueSession.createQueue(queueName);
			// create Sender
			queueSender = queueSession.createSender(queue);
			queueSender.setDeliveryMode(DeliveryMode.PERSISTENT);
			// create ObjectMessage
			Message message = queueSession.createObjectMessage(ev);
			// The channel name travels as a message property, so messages from different channels
			// on one queue can be told apart by a selector on MSG_CHANNEL_NAME.
			message.setStringProperty("MSG_CHANNEL_NAME", getChannelName());
			queueSender.send(message);

		} catch (Exception e) {
			logger.error("Send unsuccessfully", e);
			// Any failure, from the JNDI lookup to the send, is logged and rethrown as
			// EDAException with the cause kept.
			throw new EDAException("Send unsuccessfully", e);
		} finally {
			JMSHelper.close(queueSender);
			JMSHelper.close(queueConnection, queueSession);
		}

		// Asynchronous sending yields no reply, so a successful call always returns null.
		return null;
	}
}
