/* Stand-in for the MQ server's routing connection listener (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.routing;

/**
 * Receives the routing connection events of a {@link RoutingManager}.
 */
public interface RoutingConnectionEventListener {

    void connectionChanged(RoutingConnectionEvent event);
}
