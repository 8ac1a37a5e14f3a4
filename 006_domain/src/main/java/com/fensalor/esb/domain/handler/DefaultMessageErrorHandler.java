/*
 * Counts delivery failures per JMS message ID and tells the caller when a message has failed too
 * often and should be dropped. setMessage must be called first, because handler reads the ID from
 * that stored message.
 */
package com.fensalor.esb.domain.handler;

import com.fensalor.esb.base.mq.IAMQMessageErrorHandler;
import com.fensalor.logging.Logger;

import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * 消息错误处理器
 */
public class DefaultMessageErrorHandler implements IAMQMessageErrorHandler {

	private static final Logger logger = Logger
			.getLogger(DefaultMessageErrorHandler.class.getName());

	private Message message;

	/**
	 * Failure counts keyed by JMS message ID; an entry is removed once its message is dropped.
	 */
	private ConcurrentHashMap<String, Integer> messageFailNumMap = new ConcurrentHashMap<String, Integer>();

	public boolean handler(Object messageContent) {
		try {
			String messageId = message.getJMSMessageID();
			if (messageFailNumMap.containsKey(messageId)) {
				Integer failNum = messageFailNumMap.get(messageId);
				// Trace: calls one to three store 1, 2 and 3; the fourth call sees 3, logs,
				// removes the entry and returns true.
				if (failNum >= 3) {
					logger.error("错误次数超过3次，丢弃消息：" + messageId);
					messageFailNumMap.remove(messageId);
					return true;
				} else {
					messageFailNumMap.put(messageId, failNum + 1);
				}
			} else {
				messageFailNumMap.put(messageId, 1);
			}
		} catch (JMSException e) {
			logger.error("获取JMS消息ID出错！");
		}
		return false;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}
}
