package com.fensalor.esb.base.mq;

import com.fensalor.esb.base.exception.ESBException;

import javax.jms.Message;

/**
 * A message handler interface which is implemented for MQ message dispatching and
 * handling mechanism.  The handler is registered in MQ manager and be invoked when 
 * received a message from MQ server.
 */
public interface IAMQMessageHandler {

    /**
     * This method is implemented to provide handling method for handling 
     * the message received from the MQ server.
     *
     * @param object the ESB object
     * @throws ESBException if handle the message failed.
     */
    public void handle(Object object) throws ESBException;

    /**
     * This method is implemented to provide handling method for handling 
     * the message received from the MQ server.
     * 
     * @param content the message content
     * @throws ESBException if handle the message failed.
     */
    public void handle(byte[] content) throws ESBException ;

    /**
     * This method is implemented to provide handling method for handling 
     * the message received from the MQ server.
     * 
     * @param content the message content
     * @throws ESBException if handle the message failed.
     */
    public void handle(String content) throws ESBException ;

    /**
     * Set the message.
     * 
     * @param message the ESB message 
     */
    public void setMessage(Message message);
}
