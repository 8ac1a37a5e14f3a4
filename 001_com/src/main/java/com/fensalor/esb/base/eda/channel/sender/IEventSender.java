package com.fensalor.esb.base.eda.channel.sender;

import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.ReplyEvent;

public interface IEventSender {

	/**
	 * send a common event
	 * 
	 * @param ev
	 *            common event
	 * 
	 * @throws EDAException
	 */
	ReplyEvent send(CommonEvent ev) throws EDAException;
}
