/*
 * Static JMS and JNDI utilities shared by the listen managers: default destination and factory
 * names, message property keys, building a JNDI InitialContext from a JMSConfigInfo, and close
 * helpers that swallow JMSException so teardown code can call them without its own try blocks.
 */
package com.fensalor.esb.base.eda.channel.sender.impl.jms.transit;

import com.fensalor.esb.base.util.lang.StringUtil;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.QueueSender;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JMSHelper {
	
	public final static String DEFAULT_INITIAL_CONTEXT_FACTORY="com.fensalor.naming.jndi.CNContextFactory";
	
	/**
	 * the JNDI name of connection factory for EDA
	 */
	public final static String DEFAULT_CONTEXT_FACTORY_JNDI_NAME="jms/ConnectionFactory";
	public final static String DEFAULT_EVENT_TOPIC_NAME = "EDATopic";
	public final static String DEFAULT_EVENT_QUEUE_NAME = "EDAQueue";
	public final static String DEFAULT_EVENT_REPLY_QUEUE_NAME = "EDAReplyQueue";

	public final static String EVENT_MSG_ID_TAG = "EVENT_MSG_ID_TAG";
	public final static String MSG_IS_SYNCHRONOUS = "MSG_IS_SYNCHRONOUS";
	public final static String MSG_CHANNEL_NAME = "MSG_CHANNEL_NAME";
	/**
	 * Base client ID for durable topic subscriptions; JMSTopicListenManager uses it as is in
	 * default mode and appends an underscore and the channel name otherwise.
	 */
	public static final String DEFAULT_TOPIC_CLIENT_ID = "clientId";

	/**
	 * Uses the no-argument constructor, so the environment comes from system properties or a
	 * jndi.properties resource rather than from any JMSConfigInfo.
	 */
	public static InitialContext getDefaultInitialContext() throws NamingException  {
		return  new InitialContext();
	}

	/**
	 * Falls back to the default context when no provider URL is configured.
	 */
	public static InitialContext getInitialContext(JMSConfigInfo jmsConfigInfo) throws NamingException  {
		@SuppressWarnings("rawtypes")
		Hashtable env = new Hashtable();
		// Example: with contextFactory null and providerURL set, env gets
		// DEFAULT_INITIAL_CONTEXT_FACTORY plus that URL.
		if (StringUtil.isNullOrEmpty(jmsConfigInfo.getContextFactory())) {
			env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_INITIAL_CONTEXT_FACTORY);
		} else {
			env.put(Context.INITIAL_CONTEXT_FACTORY, jmsConfigInfo.getContextFactory());
		}
		// When no provider URL is given, the env built so far is dropped, so a configured context
		// factory takes effect only together with a URL.
		if (StringUtil.isNullOrEmpty(jmsConfigInfo.getProviderURL())) {
			return getDefaultInitialContext();
		}
		env.put(Context.PROVIDER_URL, jmsConfigInfo.getProviderURL());
		// Hashtable rejects null values, so a missing principal or credentials is left out of env.
		if (jmsConfigInfo.getSecurityPrincipal() != null) {
			env.put(Context.SECURITY_PRINCIPAL, jmsConfigInfo.getSecurityPrincipal());
		}
		if (jmsConfigInfo.getSecurityCredentials() != null) {
			env.put(Context.SECURITY_CREDENTIALS, jmsConfigInfo.getSecurityCredentials());
		}
		return new InitialContext(env);
	}

	public static void close(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (JMSException je) {
		}
	}

	/**
	 * Closes the session before its connection; the connection close sits in finally so it still
	 * runs when the session close throws.
	 */
	public static void close(Connection conn, Session session) {
		try {
			if (session != null) {
				session.close();
			}
		} catch (JMSException je) {

		}
		finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (JMSException je2) {
			}
		}
	}

	public static void close(Session session) {
		try {
			if (session != null) {
				session.close();
			}
		} catch (JMSException je) {
		}
	}

	public static void close(QueueSender sender) {
		try {
			if (sender != null) {
				sender.close();
			}
		} catch (JMSException je) {
		}
	}

	/**
	 * A failure closing one producer does not stop the rest from being closed.
	 */
	public static void close(MessageProducer... producers) {
		if (producers != null) {
			for (MessageProducer producer : producers) {
				try {					
					producer.close();					
				} catch (JMSException je) {
				}
			}
			
		}
	}
	
	/**
	 * Each consumer is closed on its own; null entries and close failures are skipped.
	 */
	public static void close(MessageConsumer... consumers){
		if(consumers!=null){
			for(MessageConsumer consumer:consumers){
				try{
					if(consumer!=null){
						consumer.close();
					}
				}catch(JMSException je){
				}
			}
		}
	}

}
