package com.fensalor.esb.base.eda.channel.sender.impl.jms.transit;

import com.fensalor.naming.jndi.CNContextFactory;

import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

/**
 * The listeners of JMS_TOPIC channels, on an embedded broker bound as the host binds its own
 * (jms/ConnectionFactory).
 */
public class JMSTopicListenManagerTest {

    @Test
    public void twoTopicChannelsWithoutAClientIdBothStart() throws Exception {
        BrokerService broker = new BrokerService();
        broker.setBrokerName("eda-topic");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        broker.start();
        CNContextFactory.rebind(JMSHelper.DEFAULT_CONTEXT_FACTORY_JNDI_NAME,
                new ActiveMQConnectionFactory("vm://eda-topic?create=false"));
        // channels with a jms-config node that leaves topic-client-id out
        JMSTopicListenManager first = JMSTopicListenManager.getInstance("eda-topic-1", new JMSConfigInfo());
        JMSTopicListenManager second = JMSTopicListenManager.getInstance("eda-topic-2", new JMSConfigInfo());
        try {
            first.start();
            second.start();
        } finally {
            first.stop();
            second.stop();
            new InitialContext().unbind(JMSHelper.DEFAULT_CONTEXT_FACTORY_JNDI_NAME);
            broker.stop();
        }
    }
}
