/*
 * Hands out client proxies for the MQ management interfaces, covering files, queues, topics,
 * linkers and routers. Each proxy is built by the shared InterfaceManager against the MQ address
 * from ConnectorConfig, and every getter creates a fresh proxy through createProxy.
 */
package com.fensalor.esb.base.connector;

import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.mq.IAMQFilePoolManager;
import com.fensalor.esb.base.mq.IAMQLinkerManager;
import com.fensalor.esb.base.mq.IAMQManager;
import com.fensalor.esb.base.mq.IAMQQueueManager;
import com.fensalor.esb.base.mq.IAMQRouterManager;
import com.fensalor.esb.base.mq.IAMQTopicManager;

import java.io.IOException;

public class AMQServer {
    /**
     * Decides how each proxy is produced: a fixed client, a local service, a socket client or an
     * MQ route.
     */
    private InterfaceManager interfaceManager;
    public AMQServer(InterfaceManager interfaceManager) {
        this.interfaceManager = interfaceManager;
    }
    public IAMQManager getAMQManager() throws IOException {
        return createProxy(IAMQManager.class);
    }
    public IAMQFilePoolManager getAMQFilePoolManager() throws IOException {
        return createProxy(IAMQFilePoolManager.class);
    }
    public IAMQQueueManager getAMQQueueManager() throws IOException {
        return createProxy(IAMQQueueManager.class);
    }
    public IAMQTopicManager getAMQTopicManager() throws IOException {
        return createProxy(IAMQTopicManager.class);
    }
    public IAMQLinkerManager getAMQLinkerManager() throws IOException {
        return createProxy(IAMQLinkerManager.class);
    }
    public IAMQRouterManager getAMQRouterManager() throws IOException {
        return createProxy(IAMQRouterManager.class);
    }

    /**
     * Reads getMqConfig on every call, so an address change in ConnectorConfig applies to proxies
     * created afterwards.
     */
    private <T> T createProxy(Class<T> tClass) throws IOException {
        return interfaceManager.createProxy(tClass, ConnectorConfig.INSTANCE.getMqConfig());
    }
}
