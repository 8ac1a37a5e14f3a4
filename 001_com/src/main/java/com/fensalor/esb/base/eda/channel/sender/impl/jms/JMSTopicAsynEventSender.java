/*
 * Publishes each event as an object message to a JMS topic, so each current subscriber of the
 * topic can receive it, and returns without a reply. Every doSend call resolves the factory
 * through JNDI, creates a connection, session and publisher, publishes once and closes them in
 * finally.
 */
package com.fensalor.esb.base.eda.channel.sender.impl.jms;

import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSConfigInfo;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSHelper;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.ReplyEvent;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;

public class JMSTopicAsynEventSender extends AbstractJMSEventSender {

	private static final Logger logger = Logger.getLogger(JMSTopicAsynEventSender.class.getName());

	public JMSTopicAsynEventSender(String channelName, JMSConfigInfo jmsConfigInfo) {
		super(channelName, jmsConfigInfo);
	}

	@Override
	protected ReplyEvent doSend(CommonEvent ev) throws EDAException {
		TopicConnectionFactory topicConnectionFactory = null;
		Topic topic = null;
		TopicConnection topicConnection = null;
		TopicSession topicSession = null;
		TopicPublisher topicPublisher = null;
		String topicName = null;
		InitialContext ctx = null;
		try {
			// The default flag fixes the JNDI name and the topic EDATopic; otherwise null or empty
			// configured names fall back to the same defaults one by one.
			if (getJMSConfigInfo().isUseDefaultConfig()) {
				ctx = JMSHelper.getDefaultInitialContext();
				topicConnectionFactory = (TopicConnectionFactory) ctx
						.lookup("jms/ConnectionFactory");
				topicName = "EDATopic";
			} else {
				// init jndi connect parameters
				ctx = JMSHelper.getInitialContext(getJMSConfigInfo());
				// lookup topic-connection-factory
				if (StringUtil.isNullOrEmpty(getJMSConfigInfo().getContextFactoryJNDIName())) {
					topicConnectionFactory = (TopicConnectionFactory) ctx
							.lookup("jms/ConnectionFactory");
				} else {
					topicConnectionFactory = (TopicConnectionFactory) ctx
							.lookup(getJMSConfigInfo().getContextFactoryJNDIName());
				}
				// set topic name
				if (StringUtil.isNullOrEmpty(getJMSConfigInfo().getSendTopicName())) {
					topicName = "EDATopic";
				} else {
					topicName = getJMSConfigInfo().getSendTopicName();
				}
			}
			// init topic-connection
			topicConnection = topicConnectionFactory.createTopicConnection();
			topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			topic = topicSession.createTopic(topicName);
			// Unlike the queue senders, no delivery mode is set here, leaving the publisher's
			// default.
			topicPublisher = topicSession.createPublisher(topic);
			Message message = topicSession.createObjectMessage(ev);
			// MSG_CHANNEL_NAME carries the channel so subscribers can select messages per channel.
			message.setStringProperty("MSG_CHANNEL_NAME", getChannelName());
			topicPublisher.publish(message);
		} catch (Exception e) {
			logger.error("Send unsuccessfully", e);
			throw new EDAException("Send unsuccessfully", e);
		} finally {
			JMSHelper.close(topicPublisher);
			JMSHelper.close(topicConnection, topicSession);
		}

		// Nothing is awaited from subscribers, so a successful call always returns null.
		return null;
	}
}
