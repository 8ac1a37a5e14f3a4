/* Stand-in for the MQ server's routing manager (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.routing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the routing connection listeners and the connections to remote routers. This stand-in
 * has no remote routers yet, so it holds no connections.
 */
public class RoutingManager {

    private final List<RoutingConnectionEventListener> listeners = new CopyOnWriteArrayList<RoutingConnectionEventListener>();

    public void addRoutingConnectionEventListener(RoutingConnectionEventListener listener) {
        listeners.add(listener);
    }

    public void removeRoutingConnectionEventListener(RoutingConnectionEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the connection to the named remote router, or null when there is none.
     */
    public RoutingConnection getConnection(String routerName) {
        return null;
    }
}
