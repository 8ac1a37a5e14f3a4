package com.fensalor.esb.base.eda.channel.sender.impl;

import com.fensalor.esb.base.eda.channel.sender.IEventSender;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.ReplyEvent;

public abstract class AbstractEventSender implements IEventSender {

	private String channelName;

	/**
	 * create a event Sender.
	 * 
	 * @param channelName
	 *            The channel name.
	 */
	public AbstractEventSender(String channelName) {
		this.channelName = channelName;
	}

	protected String getChannelName() {
		return this.channelName;
	}

	@Override
	public ReplyEvent send(CommonEvent ev) throws EDAException {
		return doSend(ev);
	}

	/**
	 * Publish a message . This is a template method pattern.It's implementation is
	 * in the sub classes of it.
	 * 
	 * @param ev
	 *            common event
	 * 
	 * @throws EDAException
	 */
	protected abstract ReplyEvent doSend(CommonEvent ev) throws EDAException;

}
