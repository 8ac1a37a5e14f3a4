/*
 * Keeps one durable JMS topic subscriber per channel name in a static map. start resolves the
 * connection factory, topic name and client ID, sets that ID on a new connection, registers a
 * reconnect handler, then creates a durable subscriber named by the same ID with a
 * JMSEventMessageListener. stop releases and clears the JMS objects while keeping clientId,
 * topicName and the config. A connection exception schedules a background loop of stop and start
 * that retries every ten seconds until a start succeeds.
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
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;

public class JMSTopicListenManager implements IJMSListenManager {
	
	private final static Logger logger = Logger.getLogger(JMSTopicListenManager.class.getName());

	private TopicConnectionFactory topicConnectionFactory;
	private Topic topic;
	private TopicConnection topicConnection;
	private TopicSession topicSession;
	private TopicSubscriber topicSubscriber;
	private String topicName;
	/**
	 * Survives stop, so a restart in default mode reuses it; in non-default mode each start
	 * recomputes it.
	 */
	private String clientId;
	/**
	 * Used only to derive a per-channel client ID when none is configured.
	 */
	private final String channelName;
	
	private JMSConfigInfo jmsConfigInfo;
	private static Map<String, JMSTopicListenManager> listenManagers = new HashMap<String, JMSTopicListenManager>();
	
	/**
	 * Later calls for a registered channel return the existing manager and ignore the config
	 * passed in.
	 */
	public synchronized static JMSTopicListenManager getInstance(String channelName,JMSConfigInfo jmsConfigInfo){
		JMSTopicListenManager listenManager = listenManagers.get(channelName);
		if(listenManager==null){
			listenManager = new JMSTopicListenManager(channelName, jmsConfigInfo);
			listenManagers.put(channelName, listenManager);
		}
		return listenManager;
	}
	
	private JMSTopicListenManager(String channelName, JMSConfigInfo jmsConfigInfo){
		this.channelName = channelName;
		this.jmsConfigInfo = jmsConfigInfo;
	}
	
	public JMSTopicListenManager getListenManager(String channelName){
		return listenManagers.get(channelName);
	}
	
	/**
	 * Live values view of the static map, shared across all channels.
	 */
	public static Collection<JMSTopicListenManager> getListenManagers(){
		return listenManagers.values();
	}

	public synchronized void start() {
		InitialContext ctx = null;
		try {
					
			// Default mode keeps whatever clientId an earlier start or setClientId left, and
			// falls back to the shared default when none was set.
			if (jmsConfigInfo.isUseDefaultConfig()) {
				if (clientId == null) {
					clientId = JMSHelper.DEFAULT_TOPIC_CLIENT_ID;
				}
				ctx = JMSHelper.getDefaultInitialContext();				 
				topicConnectionFactory = (TopicConnectionFactory)ctx.lookup(JMSHelper.DEFAULT_CONTEXT_FACTORY_JNDI_NAME);
				topicName = JMSHelper.DEFAULT_EVENT_TOPIC_NAME;				
			} else {
				ctx = JMSHelper.getInitialContext(jmsConfigInfo);
				if(StringUtil.isNullOrEmpty(jmsConfigInfo.getContextFactoryJNDIName())){
					topicConnectionFactory = (TopicConnectionFactory)ctx.lookup(JMSHelper.DEFAULT_CONTEXT_FACTORY_JNDI_NAME);
				}else{
					topicConnectionFactory = (TopicConnectionFactory)ctx.lookup(jmsConfigInfo.getContextFactoryJNDIName());
				}
				if(StringUtil.isNullOrEmpty(jmsConfigInfo.getListenTopicName())){
					topicName = JMSHelper.DEFAULT_EVENT_TOPIC_NAME;
				}else{
					topicName = jmsConfigInfo.getListenTopicName();
				}
				// A blank id falls back to the constant followed by the channel name, so channels left
				// blank each have a client ID of their own.
				if (StringUtil.isNullOrEmpty(jmsConfigInfo.getTopicClientId())) {
					// Example: channel "orders" with a blank topicClientId gets the client ID
					// "clientId_orders".
					clientId = JMSHelper.DEFAULT_TOPIC_CLIENT_ID + "_" + channelName;
				}else{
					clientId = jmsConfigInfo.getTopicClientId();
				}
				
			}
			topicConnection = topicConnectionFactory.createTopicConnection();		
			// Set right after the connection is created. The same value names the durable
			// subscription below.
			topicConnection.setClientID(this.clientId);
			// on connection failure, keep restarting every 10 seconds until it succeeds
			topicConnection.setExceptionListener(new ExceptionListener() {
				public void onException(JMSException e) {
					// Reconnection runs on the default thread pool, not on the thread that
					// delivered the exception.
					ThreadPoolServiceUtil.getDefaultThreadPool().run(new Runnable() {
						@Override
						public void run() {
							while (true) {
								try {
									// stop and start lock this instance, so the loop cannot
									// overlap an outside start or stop.
									JMSTopicListenManager.this.stop();
									JMSTopicListenManager.this.start();
									logger.info("JMSTopicListenManager restarted");
									break;
								} catch (Throwable t) {
									logger.warning(ExceptionUtil.getRootCause(t).getMessage());
									try {
										Thread.sleep(10000);
									} catch (InterruptedException e) {
										// Interrupting the task while it sleeps ends the retries
										// for this failure.
										Thread.currentThread().interrupt();
										return;
									}
								}
							}
						}
					});
				}
			});
			topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			topic = topicSession.createTopic(topicName);
			// The subscription is named after the client ID, so a restart with the same ID resumes
			// the same durable subscription and any messages kept for it.
			topicSubscriber = topicSession.createDurableSubscriber(topic,this.clientId);
			topicSubscriber.setMessageListener(new JMSEventMessageListener(topicConnection));
			// Started last so delivery begins only after the listener is attached.
			topicConnection.start();
		} catch (Exception e) {
			logger.fatal("JMSTopicListenManager Start unsuccessfully", e);
			throw new EDARuntimeException("JMSTopicListenManager Initialize unsuccessfully", e);
		} 

	}

	/**
	 * A failure of connection.stop() is logged, and the closes and field clearing still run.
	 * The close calls swallow their own errors.
	 */
	public synchronized void stop() {
		try{
		if (topicConnection != null) {
			topicConnection.stop();
		}
		}catch(JMSException je){
			logger.warning("JMSTopicListenManager stop unsuccessfully: " + je.getMessage());
		}
			// The subscriber goes to the MessageConsumer varargs overload, which skips null.
			JMSHelper.close(topicSubscriber);			
			JMSHelper.close(topicConnection,topicSession);	
		
		// clientId, topicName and channelName are left in place for the next start.
		this.topicConnectionFactory = null;
		this.topic = null;
		this.topicConnection = null;
		this.topicSession = null;
		this.topicSubscriber = null;
	}

	/**
	 * Stops every registered topic manager, whichever instance it is called on.
	 */
	public void disposeAll() {
		for (JMSTopicListenManager listenManager : getListenManagers()) {
			listenManager.stop();
		}
	}

	public String getClientId() {
		return clientId;
	}

	/**
	 * Only affects default-mode starts, because non-default starts overwrite clientId from the
	 * config or the channel name.
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

}
