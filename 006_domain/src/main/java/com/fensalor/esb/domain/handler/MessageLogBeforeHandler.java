/*
 * Logs each incoming message: delta messages and synchronization requests and responses at info
 * level, and anything else as a warning along with its class.
 */
package com.fensalor.esb.domain.handler;

import com.fensalor.esb.base.domain.model.delta.DeltaMessage;
import com.fensalor.esb.base.domain.model.syn.SynRequestMessage;
import com.fensalor.esb.base.domain.model.syn.SynResponseMessage;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.AMQMessageHandler;
import com.fensalor.logging.Logger;

/**
 * 消息处理之前在日志中记录消息内容
 *
 */
public class MessageLogBeforeHandler extends AMQMessageHandler {

	private static Logger logger = Logger.getLogger(MessageLogBeforeHandler.class
			.getName());

	@Override
	public void handle(Object obj)
			throws ESBException {
		if (obj instanceof DeltaMessage || obj instanceof SynRequestMessage
				|| obj instanceof SynResponseMessage) {
			logger.info("接收到" + obj);
		}else{
			// The class is included so that unexpected payload types are easy to identify.
			logger.warning("未知消息类型：" + obj.getClass()+ "," + obj);	
		}

	}

}
