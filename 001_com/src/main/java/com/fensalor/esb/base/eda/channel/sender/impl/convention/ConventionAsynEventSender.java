/*
 * Hands events to the in-process dispatch center registered under this sender's channel name,
 * passing false as receive's second argument; ConventionSynEventSender differs only by passing
 * true, and both return whatever receive returns.
 */
package com.fensalor.esb.base.eda.channel.sender.impl.convention;

import com.fensalor.esb.base.eda.channel.dispatchcenter.EventDispatchCenter;
import com.fensalor.esb.base.eda.channel.sender.impl.AbstractEventSender;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.ReplyEvent;

public class ConventionAsynEventSender extends AbstractEventSender {

	public ConventionAsynEventSender(String channelName) {
		super(channelName);
	}

	@Override
	protected ReplyEvent doSend(CommonEvent ev) throws EDAException {
		return EventDispatchCenter.getInstance(getChannelName()).receive(ev, false);

	}
}
