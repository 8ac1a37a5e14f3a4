/* Stand-in for the MQ server's routing connector configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.routing;

import java.io.Serializable;

/**
 * Settings of a routing connector to the remote router at host:port. Passed through the project's remote calls,
 * so it is Serializable.
 */
public class RoutingConnectorConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String host;
    private int port;

    public RoutingConnectorConfig(String name) {
        this.name = name;
    }

    public RoutingConnectorConfig(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
