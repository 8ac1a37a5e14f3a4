/*
 * Hands out the per-channel queue or topic listen manager through each class's getInstance, so
 * repeated calls for one channel return the same instance.
 */
package com.fensalor.esb.base.eda.channel.sender.impl.jms.transit;

public class JMSListenManagerFactory {

	public static IJMSListenManager getQueueListenManager(String channelName, JMSConfigInfo jmsConfigInfo) {
		return JMSQueueListenManager.getInstance(channelName, jmsConfigInfo);
	}

	public static IJMSListenManager getTopicListenManager(String channelName, JMSConfigInfo jmsConfigInfo) {
		return JMSTopicListenManager.getInstance(channelName, jmsConfigInfo);
	}

}
