/*
 * Default message handler that records the last JMS message it was given and, at DEBUG level, logs
 * each payload it receives.
 */
package com.fensalor.esb.base.mq;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import javax.jms.Message;

/**
 * 消息处理接口默认实现
 * 
 */
public class AMQMessageHandler implements IAMQMessageHandler {

    private static final Logger logger = Logger.getLogger(AMQMessageHandler.class.getName());

    /**
     * 原始消息
     */
    protected Message message;

    @Override
    public void handle(Object obj) throws ESBException {
        // Logs only when the level set on this logger equals DEBUG; any other level logs nothing.
        if (Level2.DEBUG.equals(logger.getLevel())) {
            logger.debug("接收到" + obj);
        }
    }

    @Override
    public void handle(byte[] bytes) throws ESBException {
        if (Level2.DEBUG.equals(logger.getLevel())) {
            logger.debug("处理byte数组:" + bytes);
        }
    }

    @Override
    public void handle(String str) throws ESBException {
        if (Level2.DEBUG.equals(logger.getLevel())) {
            logger.debug("处理字符串:" + str);
        }
    }

    @Override
    public void setMessage(Message message) {
        // AMQMessageManager calls this before each handle call. The message is null when the
        // payload came through its handle(Object) rather than from JMS.
        this.message = message;
    }
}
