/* Stand-in for the MQ server's admin client (host product, not rebuilt): the messages of one topic. */
package com.fensalor.jms.client.admin;

import com.fensalor.mq.server.MQServer;

import javax.jms.JMSException;
import javax.jms.Session;

/**
 * Administers the messages of one topic of the MQ server in this JVM.
 */
public class MqTopicManager implements ITopicManager {

    private final String topicName;

    public MqTopicManager(String topicName) {
        this.topicName = topicName;
    }

    /** Publishes the text as a TextMessage to the topic. */
    public void putMessage(String text) throws JmsAdminException {
        try {
            Session session = MQServer.getInstance().getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
            try {
                session.createProducer(session.createTopic(topicName)).send(session.createTextMessage(text));
            } finally {
                session.close();
            }
        } catch (JMSException e) {
            throw new JmsAdminException("Failed to publish to topic " + topicName, e);
        }
    }
}
