package com.fensalor.esb.base.util;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.mq.model.MQProductType;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.jms.client.admin.IMqManager;
import com.fensalor.jms.client.admin.JmsAdminException;
import com.fensalor.jms.client.admin.MessageIdentifier;
import com.fensalor.jms.client.admin.MqManager;
import com.fensalor.jms.client.admin.loginer.IMqLoginer;
import com.fensalor.logging.Logger;
import com.fensalor.mq.routing.RoutingConnection;
import com.fensalor.mq.server.MQServer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Access to the MQ server running in this JVM: JMS connections through its JNDI connection
 * factory, its router name and remote routers, and its admin client.
 */
public class MQUtil {

    private static final Logger logger = Logger.getLogger(MQUtil.class.getName());

    /** JNDI name of the MQ server's connection factory. */
    private static final String CONNECTION_FACTORY_JNDI_NAME = "jms/ConnectionFactory";

    private MQUtil() {
    }

    /**
     * @return a naming context of the MQ server's own JNDI provider
     */
    public static InitialContext createInitialContext() throws NamingException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, MQProductType.AMQ.getConnectionFactory());
        return new InitialContext(env);
    }

    private static Object lookupConnectionFactory() throws ESBException {
        try {
            return createInitialContext().lookup(CONNECTION_FACTORY_JNDI_NAME);
        } catch (NamingException e) {
            throw new ESBException(ExceptionCode.BASE_UTIL_MQ, "Failed to look up the JMS connection factory "
                    + CONNECTION_FACTORY_JNDI_NAME, e);
        }
    }

    /**
     * @return a new, not yet started connection to the MQ server
     */
    public static Connection createConnection() throws ESBException {
        Object factory = lookupConnectionFactory();
        if (!(factory instanceof ConnectionFactory)) {
            throw new ESBException(ExceptionCode.BASE_UTIL_MQ, CONNECTION_FACTORY_JNDI_NAME
                    + " is not a javax.jms.ConnectionFactory: " + factory);
        }
        try {
            return ((ConnectionFactory) factory).createConnection();
        } catch (JMSException e) {
            throw new ESBException(ExceptionCode.BASE_UTIL_MQ, "Failed to create a JMS connection", e);
        }
    }

    /**
     * @return a new, not yet started connection to the MQ server of this JVM (the server that
     *         {@link #getRouterName()} names)
     */
    public static Connection createLocalConnection() throws ESBException {
        return createConnection();
    }

    /**
     * @return a new, not yet started XA connection to the MQ server
     */
    public static XAConnection createXAConnection() throws ESBException {
        Object factory = lookupConnectionFactory();
        if (!(factory instanceof XAConnectionFactory)) {
            throw new ESBException(ExceptionCode.BASE_UTIL_MQ, CONNECTION_FACTORY_JNDI_NAME
                    + " is not a javax.jms.XAConnectionFactory: " + factory);
        }
        try {
            return ((XAConnectionFactory) factory).createXAConnection();
        } catch (JMSException e) {
            throw new ESBException(ExceptionCode.BASE_UTIL_MQ, "Failed to create a JMS XA connection", e);
        }
    }

    /**
     * Closes quietly: null is skipped and a failure is only logged.
     */
    public static void close(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (JMSException e) {
            logger.warning("Failed to close JMS connection", e);
        }
    }

    /**
     * Closes quietly: null is skipped and a failure is only logged.
     */
    public static void close(Session session) {
        if (session == null) {
            return;
        }
        try {
            session.close();
        } catch (JMSException e) {
            logger.warning("Failed to close JMS session", e);
        }
    }

    /**
     * Closes the session, then its connection, both quietly.
     */
    public static void close(Session session, Connection connection) {
        close(session);
        close(connection);
    }

    /**
     * Sends the text as a persistent TextMessage to the queue (a name such as "queue" or
     * "queue@router").
     */
    public static void sendMessage(String queueName, String text) throws ESBException, JMSException {
        Connection connection = createLocalConnection();
        Session session = null;
        try {
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer producer = session.createProducer(session.createQueue(queueName));
            producer.send(session.createTextMessage(text));
            producer.close();
        } finally {
            close(session, connection);
        }
    }

    /**
     * @return the name of this JVM's MQ router
     */
    public static String getRouterName() {
        return MQServer.getInstance().getRouterName();
    }

    /**
     * @return the names of the remote routers known to this router (from the MQ network), in
     *         the server's order, without blanks
     */
    public static List<String> getNetworkRemoteServerNames() {
        List<String> names = new ArrayList<String>();
        String remoteRouters = MQServer.getInstance().getRemoteRouters();
        if (StringUtil.isNullOrEmpty(remoteRouters)) {
            return names;
        }
        for (String name : remoteRouters.split(",")) {
            name = name.trim();
            if (name.length() > 0 && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * @return true when the route is one of the remote routers learned over the MQ network
     */
    public static boolean containsRouteName(String routeName) {
        return routeName != null && getNetworkRemoteServerNames().contains(routeName);
    }

    /**
     * @return true when the route can be reached now: it is this router, or this router holds an
     *         open routing connection to it
     */
    public static boolean isConnectorExist(String routeName) {
        if (StringUtil.isNullOrEmpty(routeName)) {
            return false;
        }
        MQServer server = MQServer.getInstance();
        if (routeName.equals(server.getRouterName())) {
            return true;
        }
        RoutingConnection connection = server.getRoutingManager().getConnection(routeName);
        return connection != null && !connection.isClosed();
    }

    /**
     * The MQ server's admin client, for the MQ server of this JVM.
     */
    public static IMqManager getMqManager() throws ESBException {
        return new MqManager();
    }

    /**
     * Logs in to the MQ server's admin client.
     * 
     * @throws JmsAdminException always for now: no admin client implementation is available in
     *             this server
     */
    public static IMqLoginer mqLoginerLogin() throws JmsAdminException {
        throw new JmsAdminException("The MQ admin client login (IMqLoginer) is not available in this server");
    }

    /**
     * Lists the identifiers of a page of the queue's messages, browsed with JMS in queue order:
     * at most limit of them, from the start-th (0 is the first). The MQ server of this JVM needs no
     * login, so the loginer may be null.
     */
    public static List<MessageIdentifier> browseQueueMessages(IMqLoginer loginer, String queueName, int start,
            int limit) throws JmsAdminException {
        List<MessageIdentifier> result = new ArrayList<MessageIdentifier>();
        Connection connection = null;
        try {
            connection = createLocalConnection();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            connection.start();
            QueueBrowser browser = session.createBrowser(session.createQueue(queueName));
            Enumeration<?> messages = browser.getEnumeration();
            for (int i = 0; messages.hasMoreElements() && result.size() < limit; i++) {
                Message message = (Message) messages.nextElement();
                if (i >= start) {
                    result.add(new MessageIdentifier(message.getJMSMessageID()));
                }
            }
            browser.close();
            return result;
        } catch (Exception e) {
            throw new JmsAdminException("Failed to browse queue " + queueName, e);
        } finally {
            close(connection);
        }
    }
}
