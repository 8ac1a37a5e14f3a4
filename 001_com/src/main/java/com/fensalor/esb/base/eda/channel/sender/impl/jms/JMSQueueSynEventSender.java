/*
 * Performs request-reply over JMS queues: each doSend sends the event as a persistent object
 * message, names a reply queue in JMSReplyTo, then blocks until a matching reply arrives or the
 * timeout passes. One connection carries two sessions, one for sending and one for receiving, and
 * every JMS object is created per call and closed in finally. The reply's payload is cast to
 * ReplyEvent and returned.
 */
package com.fensalor.esb.base.eda.channel.sender.impl.jms;

import com.fensalor.esb.base.constant.TimingConstant;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSConfigInfo;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSHelper;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.ReplyEvent;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

public class JMSQueueSynEventSender extends AbstractJMSEventSender {

	private static final Logger logger = Logger.getLogger(JMSQueueSynEventSender.class.getName());

	public JMSQueueSynEventSender(String channelName, JMSConfigInfo jmsConfigInfo) {
		super(channelName, jmsConfigInfo);
	}

	@Override
	protected ReplyEvent doSend(CommonEvent ev) throws EDAException {
		ReplyEvent replyEvent = null;
		QueueConnectionFactory queueConnectionFactory = null;
		Queue sendQueue = null;
		Queue receiveQueue = null;
		QueueConnection queueConnection = null;
		QueueSession sendSession = null;
		QueueSession receiveSession = null;
		QueueSender queueSender = null;
		QueueReceiver queueReceiver = null;
		String sendQueueName = null;
		String replyQueueName = null;
		InitialContext ctx = null;
		try {

			// The default flag fixes both queue names; otherwise each null or empty configured
			// name falls back on its own, so a custom send queue with no reply queue name still
			// waits on EDAReplyQueue.
			if (getJMSConfigInfo().isUseDefaultConfig()) {
				ctx = JMSHelper.getDefaultInitialContext();
				queueConnectionFactory = (QueueConnectionFactory) ctx.lookup("jms/ConnectionFactory");
				sendQueueName = "EDAQueue";
				replyQueueName = "EDAReplyQueue";
			} else {
				// init jndi connect parameters
				ctx = JMSHelper.getInitialContext(getJMSConfigInfo());

				// lookup queue-connection-factory
				if (StringUtil.isNullOrEmpty(getJMSConfigInfo().getContextFactoryJNDIName())) {
					queueConnectionFactory = (QueueConnectionFactory) ctx
							.lookup("jms/ConnectionFactory");
				} else {
					queueConnectionFactory = (QueueConnectionFactory) ctx
							.lookup(getJMSConfigInfo().getContextFactoryJNDIName());
				}
				// set send queue name
				if (StringUtil.isNullOrEmpty(getJMSConfigInfo().getSendQueueName())) {
					sendQueueName = "EDAQueue";
				} else {
					sendQueueName = getJMSConfigInfo().getSendQueueName();
				}
				// set receive queue name
				if (StringUtil.isNullOrEmpty(getJMSConfigInfo().getSendReplyQueueName())) {
					replyQueueName = "EDAReplyQueue";
				} else {
					replyQueueName = getJMSConfigInfo().getSendReplyQueueName();
				}
			}

			// init queueconnection
			queueConnection = queueConnectionFactory.createQueueConnection();
			queueConnection.start();
			// init sendSession
			sendSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			// init receiveSession
			receiveSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			// create send queue
			sendQueue = sendSession.createQueue(sendQueueName);
			// create reply queue
			receiveQueue = receiveSession.createQueue(replyQueueName);
			// create sender
			queueSender = sendSession.createSender(sendQueue);
			queueSender.setDeliveryMode(DeliveryMode.PERSISTENT);
			// create ObjectMessage
			Message sendMessage = sendSession.createObjectMessage(ev);
			// The reply queue rides on the message itself, so the replying side can learn from
			// JMSReplyTo where to answer.
			sendMessage.setJMSReplyTo(receiveQueue);
			sendMessage.setStringProperty("MSG_CHANNEL_NAME", getChannelName());
			queueSender.send(sendMessage);
			// start the connection again before receiving
			queueConnection.start();
			// set message selector
			String messageSelector = "EVENT_MSG_ID_TAG='" + sendMessage.getJMSMessageID() + "'";
			// create receiver
			queueReceiver = receiveSession.createReceiver(receiveQueue, messageSelector);
			// Blocks for up to COMMON_WAIT_TIME_OUT_LONGER milliseconds; receive returns null on
			// timeout, and a reply that is not an ObjectMessage fails the cast and is wrapped
			// below.
			ObjectMessage replyMessage = (ObjectMessage) queueReceiver.receive(TimingConstant.COMMON_WAIT_TIME_OUT_LONGER);
			if (replyMessage == null) {
				// This timeout error passes through the catch below like any other failure, so
				// callers see it as the cause of a Send unsuccessfully EDAException.
				throw new EDAException("No reply within " + TimingConstant.COMMON_WAIT_TIME_OUT_LONGER + " ms");
			}
			replyEvent = (ReplyEvent) replyMessage.getObject();
		} catch (Exception e) {
			logger.error("Send unsuccessfully", e);
			throw new EDAException("Send unsuccessfully", e);
		} finally {
			// Producer and consumer are closed before their sessions, and the sessions before the
			// connection, on success and failure alike.
			JMSHelper.close(queueSender);
			JMSHelper.close(queueReceiver);
			JMSHelper.close(sendSession);
			JMSHelper.close(receiveSession);
			JMSHelper.close(queueConnection);
		}
		return replyEvent;
	}
}
