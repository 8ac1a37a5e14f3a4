/* Stand-in for the MQ server's routing connection event (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.routing;

import java.io.Serializable;

/**
 * Tells that the connection to a remote router came up or went down. It travels as the payload
 * of a JMS ObjectMessage, so it is Serializable.
 */
public class RoutingConnectionEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String destination;
    private final boolean connected;

    public RoutingConnectionEvent(String destination, boolean connected) {
        this.destination = destination;
        this.connected = connected;
    }

    /** The name of the remote router. */
    public String getDestination() {
        return destination;
    }

    public boolean isConnected() {
        return connected;
    }
}
