/*
 * Relays messages that arrive at this node onward. Delta messages and synchronization requests go
 * to the matching HandlerHelper method, and any other type is only logged at debug level.
 */
package com.fensalor.esb.domain.handler;

import com.fensalor.esb.base.domain.model.delta.DeltaMessage;
import com.fensalor.esb.base.domain.model.syn.SynRequestMessage;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.AMQMessageHandler;
import com.fensalor.logging.Logger;

/**
 * 继续转发域增量消息和同步请求消息
 *
 */
public class MessageForwardHandler extends AMQMessageHandler {

	private static Logger logger = Logger.getLogger(MessageForwardHandler.class
			.getName());

	@Override
	public void handle(Object obj) throws ESBException {

		if (obj instanceof DeltaMessage) {
			HandlerHelper.forwardDeltaMessage((DeltaMessage) obj);
		} else if (obj instanceof SynRequestMessage) {
			HandlerHelper.forwardSynRequestMessage((SynRequestMessage) obj);
		} else {
			logger.debug("未转发域消息类型：" + obj.getClass());
		}
	}

}
