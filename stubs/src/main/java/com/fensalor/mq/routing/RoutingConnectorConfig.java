/* Stand-in for the MQ server's routing connector configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.routing;

import java.io.Serializable;

/**
 * Settings of a routing connector to a remote router. Passed through the project's remote calls,
 * so it is Serializable.
 */
public class RoutingConnectorConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public RoutingConnectorConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
