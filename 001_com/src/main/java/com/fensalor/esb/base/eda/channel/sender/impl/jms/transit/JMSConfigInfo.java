package com.fensalor.esb.base.eda.channel.sender.impl.jms.transit;

/**
 * Settings for one channel's JMS connection. A null or empty string means "use the default":
 * JMSHelper and the listen managers substitute the JMSHelper constants for a blank context factory
 * class, connection factory JNDI name, listen queue or topic name, and topic client id.
 */
public class JMSConfigInfo {
	
	/**
	 * JNDI name under which the connection factory is looked up. This is not the context factory
	 * class.
	 */
	private String contextFactoryJNDIName;
	/**
	 * Class name for Context.INITIAL_CONTEXT_FACTORY.
	 */
	private String contextFactory;
	/**
	 * When this is blank, JMSHelper ignores every other naming field and builds a no-argument
	 * InitialContext.
	 */
	private String providerURL;
	private String securityPrincipal; 
	private String securityCredentials;
	
	private String sendTopicName;
	private String sendQueueName;
	private String sendReplyQueueName;
	private String listenTopicName;
	private String listenQueueName;
	/**
	 * Used both as the connection client ID and as the durable subscription name. JMS allows one
	 * live connection per client ID.
	 */
	private String topicClientId;
	
	private boolean queueListener;
	private boolean topicListener;
	
	/**
	 * When true, the managers ignore every other field and use the default context, connection
	 * factory name and destination name.
	 */
	private boolean useDefaultConfig;

	public String getContextFactoryJNDIName() {
		return contextFactoryJNDIName;
	}

	public void setContextFactoryJNDIName(String contextFactoryJNDIName) {
		this.contextFactoryJNDIName = contextFactoryJNDIName;
	}

	public String getProviderURL() {
		return providerURL;
	}

	public void setProviderURL(String providerURL) {
		this.providerURL = providerURL;
	}

	public String getSecurityPrincipal() {
		return securityPrincipal;
	}

	public void setSecurityPrincipal(String securityPrincipal) {
		this.securityPrincipal = securityPrincipal;
	}

	public String getSecurityCredentials() {
		return securityCredentials;
	}

	public void setSecurityCredentials(String securityCredentials) {
		this.securityCredentials = securityCredentials;
	}

	public boolean isUseDefaultConfig() {
		return useDefaultConfig;
	}

	public void setUseDefaultConfig(boolean useDefaultConfig) {
		this.useDefaultConfig = useDefaultConfig;
	}

	public String getContextFactory() {
		return contextFactory;
	}

	public void setContextFactory(String contextFactory) {
		this.contextFactory = contextFactory;
	}

	/**
	 * @return the topicClientId
	 */
	public String getTopicClientId() {
		return topicClientId;
	}

	/**
	 * @param topicClientId the topicClientId to set
	 */
	public void setTopicClientId(String topicClientId) {
		this.topicClientId = topicClientId;
	}

	/**
	 * @return the queueListener
	 */
	public boolean isQueueListener() {
		return queueListener;
	}

	/**
	 * @param queueListener the queueListener to set
	 */
	public void setQueueListener(boolean queueListener) {
		this.queueListener = queueListener;
	}

	/**
	 * @return the topicListener
	 */
	public boolean isTopicListener() {
		return topicListener;
	}

	/**
	 * @param topicListener the topicListener to set
	 */
	public void setTopicListener(boolean topicListener) {
		this.topicListener = topicListener;
	}

	/**
	 * @return the sendTopicName
	 */
	public String getSendTopicName() {
		return sendTopicName;
	}

	/**
	 * @param sendTopicName the sendTopicName to set
	 */
	public void setSendTopicName(String sendTopicName) {
		this.sendTopicName = sendTopicName;
	}

	/**
	 * @return the sendQueueName
	 */
	public String getSendQueueName() {
		return sendQueueName;
	}

	/**
	 * @param sendQueueName the sendQueueName to set
	 */
	public void setSendQueueName(String sendQueueName) {
		this.sendQueueName = sendQueueName;
	}

	/**
	 * @return the sendReplyQueueName
	 */
	public String getSendReplyQueueName() {
		return sendReplyQueueName;
	}

	/**
	 * @param sendReplyQueueName the sendReplyQueueName to set
	 */
	public void setSendReplyQueueName(String sendReplyQueueName) {
		this.sendReplyQueueName = sendReplyQueueName;
	}

	/**
	 * @return the listenTopicName
	 */
	public String getListenTopicName() {
		return listenTopicName;
	}

	/**
	 * @param listenTopicName the listenTopicName to set
	 */
	public void setListenTopicName(String listenTopicName) {
		this.listenTopicName = listenTopicName;
	}

	/**
	 * @return the listenQueueName
	 */
	public String getListenQueueName() {
		return listenQueueName;
	}

	/**
	 * @param listenQueueName the listenQueueName to set
	 */
	public void setListenQueueName(String listenQueueName) {
		this.listenQueueName = listenQueueName;
	}

}
