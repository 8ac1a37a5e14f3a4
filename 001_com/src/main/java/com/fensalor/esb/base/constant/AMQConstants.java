/*
 * Holds the message destination names the bus uses for router events, dead letters, node requests,
 * client responses, and asynchronous node and adapter status.
 */
package com.fensalor.esb.base.constant;

/**
 * Only the router event value is a topic; the other five name queues, so code sending to them must
 * pick the matching destination kind.
 */
public class AMQConstants {
    /** 消息路由事件Topic */
    public static final String ESB_ROUTER_EVENT_TOPIC = "ESB.ROUTER.EVENT.TOPIC";
    /** 死信队列 */
    public static final String ESB_DEADLETTER_QUEUE = "SYSTEM.Queue.DeadLetter.DeadLetterQueue";
    /** ESB节点主动发送的消息队列 */
    public static final String ESB_REQUEST_QUEUE = "ESBRequestQueue";
    /** 客户端请求ESB服务器的时候，通过queue方式返回给客户端 */
    public static final String ESB_RESPONSE_QUEUE = "ESBResponseQueue";
    /** ESB节点异步状态 消息队列 */
    public static final String ESB_EVENT_QUEUE = "ESBEventQueue";
    /** ESB封装的适配器节点异步状态 消息队列 */
    public static final String ESB_DOMAIN_QUEUE = "ESBDomainQueue";
}
