/*
 * Hook the sender thread runs on each built JMS message before it is sent to any route.
 */
package com.fensalor.esb.base.mq;

import javax.jms.Message;

/**
 * 消息发送前处理接口
 * 
 */
public interface IAMQBeforeSendMsgHandler {

	public void handler(Message message);
}
