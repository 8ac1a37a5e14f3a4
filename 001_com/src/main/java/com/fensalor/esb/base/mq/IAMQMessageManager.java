package com.fensalor.esb.base.mq;

import com.fensalor.esb.base.exception.ESBException;

import java.util.List;

/**
 * IAMQMessageManager which is expected to is implemented to provide general
 * method of send AMQ message.
 *
 */
public interface IAMQMessageManager {

    /**
     * send a message to AMQ server with the message content and destinations.
     *
     * @param content the message content
     * @param dest    list of queue or topic names.
     * @throws ESBException if send message failed
     */
    public void sendMessage(Object content,List<String> dest) throws ESBException;

    /**
     * send a message to AMQ server with the message content and destinations.
     *
     * @param content the message content
     * @param dest    queue or topic name.
     * @throws ESBException if send message failed
     */
    public void sendMessage(Object content,String dest) throws ESBException;

    /**
     * send a message to AMQ server with the message content,destinations and usetemplate.
     *
     * @param content     the message content
     * @param dest        list of queue or topic names
     * @param usetemplate the template to use
     * @param msgHandler  the before send message handler
     * @throws ESBException if send message failed
     */
    public void sendMessage(Object content, List<String> dest, String usetemplate, IAMQBeforeSendMsgHandler msgHandler) throws ESBException;

    /**
     * handle the AMQ message.
     *
     * @param object the object of message.
     * @throws ESBException if handle failed
     */
    public void handle(Object object) throws ESBException;

    /**
     * register the message handlers
     *
     * @param handler in {@link IAMQMessageHandler}
     */
    public void registerBeforeHandler(IAMQMessageHandler handler);

    /**
     * register the message handlers
     *
     * @param handler in {@link IAMQMessageHandler}
     */
    public void registerHandler(IAMQMessageHandler handler);

    /**
     * register the message error handlers
     *
     * @param handler in {@link IAMQMessageErrorHandler}
     */
    public void registerErrorHandler(IAMQMessageErrorHandler handler);

    /**
     * start the AMQ message manager.
     *
     * @throws ESBException if start AMQ message manager failed.
     */
    public void start() throws ESBException;

    /**
     * stop the AMQ message manager
     */
    public void stop();

}
