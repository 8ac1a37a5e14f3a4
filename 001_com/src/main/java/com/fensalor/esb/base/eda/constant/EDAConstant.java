/*
 * Gathers the string constants for event configuration: the schema and XML file names, then the
 * names used for channels, JMS settings, filters, subscribers with their categories and match
 * strategy, and persistence. The class only has static fields and cannot be instantiated.
 */
package com.fensalor.esb.base.eda.constant;

/**
 * 元数据事件配置相关的常量
 * 
 */
public class EDAConstant {

	/**
	 * Name of the schema file.
	 */
	public static final String COMMON_EVENT_CONFIG_XSD = "CommonEventConfig.xsd";
	/**
	 * Name of the event configuration file.
	 */
	public static final String COMMON_EVENT_CONFIG_XML = "eda.xml";

	public static final String CHANNEL = "channel";
	public static final String CHANNEL_NAME = "name";
	/**
	 * CHANNEL_DEFAULT, PERSISTENCE_DEFAULT and STRING_DEFAULT all equal "default", and
	 * CHANNEL_NAME and PERSISTENCE_NAME both equal "name", so comparing values cannot tell these
	 * constants apart.
	 */
	public static final String CHANNEL_DEFAULT = "default";
	public static final String CHANNEL_MODE = "mode";

	/**
	 * Names of the JMS connection settings, followed by the topic and queue names used to send,
	 * reply and listen.
	 */
	public static final String JMS_CONFIG = "jms-config";
	public static final String JMS_CONTEXT_FACTORY = "context-factory";
	public static final String JMS_CONTEXT_FACTORY_JNDI_NAME = "context-factory-jndi-name";
	public static final String JMS_PROVIDER_URL = "provider-url";
	public static final String JMS_SECURITY_PRINCIPAL = "security-principal";
	public static final String JMS_SECURITY_CREDENTIALS = "security-credentials";
	public static final String JMS_SEND_TOPIC_NAME = "send-topic-name";
	public static final String JMS_SEND_QUEUE_NAME = "send-queue-name";
	public static final String JMS_SEND_REPLY_QUEUE_NAME = "send-reply-queue-name";
	public static final String JMS_LISTEN_TOPIC_NAME = "listen-topic-name";
	public static final String JMS_LISTEN_QUEUE_NAME = "listen-queue-name";
	public static final String JMS_QUEUE_LISTENER = "queue-listener";
	public static final String JMS_TOPIC_LISTENER = "topic-listener";
	/**
	 * Key for the client ID used with topics.
	 */
	public static final String JMS_TOPIC_CLIENT_ID = "topic-client-id";

	/**
	 * Names of the filter list and of each filter's name and class.
	 */
	public static final String FILTERS = "filters";
	public static final String FILTER = "filter";
	public static final String FILTER_NAME = "filter-name";
	public static final String FILTER_CLASS = "filter-class";

	/**
	 * Names of the subscriber list, each subscriber's categories, and its processor's name and
	 * class.
	 */
	public static final String EVENT_SUBSCRIBERS = "event-subscribers";
	public static final String EVENT_SUBSCRIBER = "event-subscriber";
	public static final String SUBSCRIBER_CATEGORIES = "categories";
	public static final String SUBSCRIBER_CATEGORY = "category";
	public static final String SUBSCRIBER_PROCESSOR = "processor";
	public static final String SUBSCRIBER_PROCESSOR_NAME = "processor-name";
	public static final String SUBSCRIBER_PROCESSOR_CLASS = "processor-class";
	/**
	 * Key whose value is expected to be STRATEGY_SYN or STRATEGY_ASYN.
	 */
	public static final String MATCH_STRATEGY = "match-strategy";
	public static final String STRATEGY_SYN = "syn";
	public static final String STRATEGY_ASYN = "asyn";

	/**
	 * Keys for the five category levels a subscriber's category can give.
	 */
	public static final String CATEGORY_MAIN = "main";
	public static final String CATEGORY_SECOND = "second";
	public static final String CATEGORY_THIRD = "third";
	public static final String CATEGORY_PHASE = "phase";
	public static final String CATEGORY_RESULT = "result";
	

	/**
	 * Names of the persistence settings: name, default, class and expression.
	 */
	public static final String PERSISTENCE = "persistence";
	public static final String PERSISTENCE_NAME = "name";
	public static final String PERSISTENCE_DEFAULT = "default";
	public static final String PERSISTENCE_CLASS = "persistence-class";
	public static final String PERSISTENCE_EXPRESSION = "persistence-expression";
	public static final String STRING_DEFAULT = "default";

	/**
	 * Private so the class is used only for its constants.
	 */
	private EDAConstant() {
	}
}
