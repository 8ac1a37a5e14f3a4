/*
 * Receives JMS object messages that carry events and hands each event to the dispatch center
 * chosen by the message's MSG_CHANNEL_NAME property. When the message names a reply destination,
 * the dispatch result is sent back there. If processing fails, an error reply goes back instead.
 * The connection given to the constructor is shared by every reply. A reply is sent only when the
 * reply destination is a queue, and the connection is then used as a queue connection.
 */
package com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.listener;

import com.fensalor.esb.base.eda.channel.dispatchcenter.EventDispatchCenter;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSHelper;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.ReplyEvent;
import com.fensalor.logging.Logger;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

/**
 * JMS消息监听器
 * 
 */
public class JMSEventMessageListener implements MessageListener {

	private static final Logger logger = Logger.getLogger(JMSEventMessageListener.class.getName());

	/**
	 * Used only to open a short-lived session for each reply.
	 */
	private Connection connection;

	public JMSEventMessageListener(Connection connection) {
		this.connection = connection;
	}

	@Override
	public void onMessage(Message m) {
		ObjectMessage msg = (ObjectMessage) m;
		// Declared outside the try so the catch blocks can still reply to it; it stays null if
		// reading the reply address fails.
		Destination replyTo = null;
		try {
			replyTo = msg.getJMSReplyTo();
			CommonEvent event = (CommonEvent) msg.getObject();
			// The second argument to receive is true only in this branch, where the sender expects
			// an answer.
			if (replyTo != null) {
				// 通过事件中心接收事件
				ReplyEvent replyEvent = EventDispatchCenter.getInstance(
						msg.getStringProperty("MSG_CHANNEL_NAME")).receive(event, true);
				// The reply carries the request's JMS message ID, so the requester can match it to
				// its request.
				this.send(replyEvent, msg.getJMSMessageID(), replyTo);
			} else {
				// 通过事件中心接受事件
				EventDispatchCenter.getInstance(msg.getStringProperty("MSG_CHANNEL_NAME")).receive(
						event, false);
			}
		} catch (EDAException e) {
			logger.error("Event Processing Exception", e);
			// Nothing is sent when replyTo is null, so one-way messages only get logged.
			replyException(e, msg, replyTo);
		} catch (Throwable t) {
			logger.error("Get Object from Message unsuccessfully", t);
			// Every other failure, including a payload that is not a CommonEvent, also produces an
			// error reply when replyTo was read.
			replyException(t, msg, replyTo);
		}
	}

	/**
	 * Builds a reply flagged as an exception that carries the throwable's message, which may be
	 * null. Send failures are logged and not rethrown, so onMessage does not throw from its error
	 * path.
	 */
	private void replyException(Throwable t, ObjectMessage msg, Destination replyTo) {
		try {
			if (replyTo != null) {
				// 返回异常
				ReplyEvent replyEvent = new ReplyEvent();
				replyEvent.setException(true);
				replyEvent.setMessage(t.getMessage());
				this.send(replyEvent, msg.getJMSMessageID(), replyTo);
			}
		} catch (Exception e1) {
			logger.error("Send Exception Message unsuccessfully", e1);
		}
	}

	/**
	 * Non-queue destinations fall through and no reply is sent. Each call opens its own
	 * non-transacted, auto-acknowledged session and closes it in finally.
	 */
	private void send(ReplyEvent event, String jmsMsgId, Destination replyTo) throws EDAException {
		if (replyTo instanceof Queue) {
			Queue queue = (Queue) replyTo;
			QueueConnection queueConnection = (QueueConnection) connection;
			QueueSession queueSession = null;
			QueueSender queueSender = null;
			try {
				queueSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
				queueSender = queueSession.createSender(queue);
				// Persistent delivery lets the reply survive a broker restart.
				queueSender.setDeliveryMode(DeliveryMode.PERSISTENT);
				ObjectMessage message = queueSession.createObjectMessage(event);
				// The original request's message ID goes into this property on the reply.
				message.setStringProperty("EVENT_MSG_ID_TAG", jmsMsgId);
				queueSender.send(message);
			} catch (Exception e) {
				logger.fatal("Send unsuccessfully", e);
				throw new EDAException("Send unsuccessfully", e);
			} finally {
				// The sender is closed before the session that created it.
				JMSHelper.close(queueSender);
				JMSHelper.close(queueSession);
			}
		}
	}
}
