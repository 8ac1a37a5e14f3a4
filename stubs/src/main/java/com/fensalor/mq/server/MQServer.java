/* Stand-in for the MQ server (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.server;

import com.fensalor.mq.routing.RoutingManager;

/**
 * The MQ server running in this JVM. This stand-in is always running, takes its router name
 * from the system property {@code com.fensalor.mq.router} (default "router1") and has no
 * remote routers.
 */
public class MQServer {

    /** The value of {@link #getState()} while the server runs. */
    private static final int STATE_RUNNING = 1;

    private static final MQServer INSTANCE = new MQServer();

    private final String routerName = System.getProperty("com.fensalor.mq.router", "router1");
    private final RoutingManager routingManager = new RoutingManager();

    private MQServer() {
    }

    public static MQServer getInstance() {
        return INSTANCE;
    }

    /** 1 while the server runs. */
    public int getState() {
        return STATE_RUNNING;
    }

    public String getRouterName() {
        return routerName;
    }

    /** The names of the remote routers, comma-separated; empty when there are none. */
    public String getRemoteRouters() {
        return "";
    }

    public RoutingManager getRoutingManager() {
        return routingManager;
    }
}
