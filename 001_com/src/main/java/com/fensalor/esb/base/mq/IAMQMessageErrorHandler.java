package com.fensalor.esb.base.mq;

import javax.jms.Message;

/**
 * An error handler interface which is implemented for MQ error handling mechanism.
 * The handler is registered in MQ manager to handle the message that is failed to send to the MQ server.
 */
public interface IAMQMessageErrorHandler {

    /**
     * This method is implemented to provide error handling method for handling 
     * the message that is failed to send to the MQ server.
     * 
     * @param param the parameter
     * @return True if handle action is succeeded, or false if retry.
     */
    public boolean handler(Object param);

    /**
     * Set the message for error handling.
     * 
     * @param message the ESB message 
     */
    public void setMessage(Message message);
}
