/*
 * Maps a channel mode string to a sender implementation, with one method for synchronous and one
 * for asynchronous sending. Modes are compared exactly and case-sensitively, so a null or unknown
 * mode ends in EDAException.
 */
package com.fensalor.esb.base.eda.channel.sender;

import com.fensalor.esb.base.eda.channel.sender.impl.convention.ConventionAsynEventSender;
import com.fensalor.esb.base.eda.channel.sender.impl.convention.ConventionSynEventSender;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.JMSQueueAsynEventSender;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.JMSQueueSynEventSender;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.JMSTopicAsynEventSender;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSConfigInfo;
import com.fensalor.esb.base.eda.exception.EDAException;

public class EventSenderFactory {

	public static IEventSender getSynEventSender(String channelMode, String channelName, JMSConfigInfo jmsConfigInfo)
			throws EDAException {
		// CONVENTION senders dispatch within the process and never read jmsConfigInfo.
		if ("CONVENTION".equals(channelMode)) {
			return new ConventionSynEventSender(channelName);
		} else if ("JMS_QUEUE".equals(channelMode)) {

			return new JMSQueueSynEventSender(channelName, jmsConfigInfo);
		}
		// JMS_TOPIC is accepted only by getAsynEventSender, so asking for a synchronous topic
		// sender lands here.
		throw new EDAException("No Such Mode Synchronized Event Sender:" + channelMode);
	}

	public static IEventSender getAsynEventSender(String channelMode, String channelName, JMSConfigInfo jmsConfigInfo)
			throws EDAException {

		if ("CONVENTION".equals(channelMode)) {
			return new ConventionAsynEventSender(channelName);
		} else if ("JMS_QUEUE".equals(channelMode)) {

			return new JMSQueueAsynEventSender(channelName, jmsConfigInfo);
		} else if ("JMS_TOPIC".equals(channelMode)) {

			return new JMSTopicAsynEventSender(channelName, jmsConfigInfo);
		}
		// Reached for any mode other than the three checked above.
		throw new EDAException("No Such Mode Asynchronous Event Sender:" + channelMode);
	}
}
