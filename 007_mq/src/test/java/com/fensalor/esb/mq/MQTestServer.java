package com.fensalor.esb.mq;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.mq.server.MQServer;
import com.fensalor.naming.jndi.CNContextFactory;

import org.apache.activemq.ActiveMQXAConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * The part of the host's boot that the MQ managers need, once per test JVM: the embedded broker
 * "esb" with jms/ConnectionFactory bound in JNDI, the MQ server started on it, and the
 * ESBBaseService instance (constructed only: its licence-checked init and start do not run) that
 * the managers reach the MBeans through.
 */
final class MQTestServer {

    private static BrokerService broker;

    private MQTestServer() {
    }

    static synchronized void start() throws Exception {
        if (broker != null) {
            return;
        }
        BrokerService started = new BrokerService();
        started.setBrokerName("esb");
        started.setPersistent(false);
        started.setUseJmx(false);
        started.setUseShutdownHook(false);
        started.start();
        CNContextFactory.rebind("jms/ConnectionFactory",
                new ActiveMQXAConnectionFactory("vm://esb?create=false&jms.xaAckMode=1"));
        MQServer.start(started);
        if (ESBBaseService.INSTANCE == null) {
            new ESBBaseService();
        }
        broker = started;
    }
}
