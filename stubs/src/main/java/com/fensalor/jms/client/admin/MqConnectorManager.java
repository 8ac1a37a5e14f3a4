/* Stand-in for the MQ server's admin client (host product, not rebuilt): one routing connector. */
package com.fensalor.jms.client.admin;

import com.fensalor.mq.server.MQServer;

/**
 * Administers one routing connector of the MQ server in this JVM.
 */
public class MqConnectorManager implements IConnectorManager {

    private final String name;

    public MqConnectorManager(String name) {
        this.name = name;
    }

    /**
     * Starts the connector. The stand-in MQ server speaks no router protocol, so the connector
     * stays configured and unconnected; the call fails only for a connector that is gone.
     */
    public void start() throws JmsAdminException {
        if (MQServer.getInstance().getRoutingManager().findRouteConfig(name) == null) {
            throw new JmsAdminException("No connector named " + name);
        }
    }
}
