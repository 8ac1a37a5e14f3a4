/*
 * Adds the JMS configuration to the channel name held by the base class; the queue and topic
 * senders read it in doSend to choose the connection factory and destination names.
 */
package com.fensalor.esb.base.eda.channel.sender.impl.jms;

import com.fensalor.esb.base.eda.channel.sender.impl.AbstractEventSender;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSConfigInfo;

public abstract class AbstractJMSEventSender extends AbstractEventSender {

	private JMSConfigInfo jmsConfigInfo;

	public AbstractJMSEventSender(String channelName, JMSConfigInfo jmsConfigInfo) {
		super(channelName);
		this.jmsConfigInfo = jmsConfigInfo;
	}

	protected JMSConfigInfo getJMSConfigInfo() {
		return jmsConfigInfo;
	}
}
