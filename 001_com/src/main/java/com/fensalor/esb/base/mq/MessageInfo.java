package com.fensalor.esb.base.mq;

import java.util.List;

/**
 * 等待发送的消息: the message, the routes it goes to, the queue replies go to and the handler run
 * on the JMS message just before it is sent. Queued by AMQMessageManager.sendMessage and taken by
 * its sender thread.
 */
class MessageInfo {

    /** 消息内容: String, byte[] or a Serializable object */
    private final Object message;

    /** 目标路由名 */
    private final List<String> routeNames;

    /** 应答队列名, may be null */
    private String responseQueueName;

    /** 发送前处理器, may be null */
    private IAMQBeforeSendMsgHandler handler;

    MessageInfo(Object message, List<String> routeNames) {
        this.message = message;
        this.routeNames = routeNames;
    }

    public Object getMessage() {
        return message;
    }

    public List<String> getRouteNames() {
        return routeNames;
    }

    public String getResponseQueueName() {
        return responseQueueName;
    }

    public void setResponseQueueName(String responseQueueName) {
        this.responseQueueName = responseQueueName;
    }

    public IAMQBeforeSendMsgHandler getHandler() {
        return handler;
    }

    public void setHandler(IAMQBeforeSendMsgHandler handler) {
        this.handler = handler;
    }
}
