/* Stand-in for the MQ server's routing connection (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.routing;

/**
 * A connection from this router to a remote one.
 */
public interface RoutingConnection {

    boolean isClosed();
}
