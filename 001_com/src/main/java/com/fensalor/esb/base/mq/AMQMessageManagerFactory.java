/*
 * Keeps one IAMQMessageManager per queue name for the process, creating it on first request. Both
 * methods lock the class, so concurrent callers share one instance.
 */
package com.fensalor.esb.base.mq;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息管理工厂
 * 
 */
public class AMQMessageManagerFactory {

    private static Map<String, IAMQMessageManager> managers = new HashMap<String, IAMQMessageManager>();

    public static synchronized IAMQMessageManager createManager(String queueName) {
        if (!managers.containsKey(queueName)) {
            IAMQMessageManager manager = new AMQMessageManager(queueName);
            managers.put(queueName, manager);
        }
        // Managers come back unstarted; calling start() on the returned manager opens its
        // connection.
        return getManager(queueName);
    }

    public static synchronized IAMQMessageManager getManager(String queueName) {
        return managers.get(queueName);
    }
}
