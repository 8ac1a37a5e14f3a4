/* Stand-in for the MQ server's remote route information (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.routing;

import java.io.Serializable;

/**
 * A remote router known to this one. Passed through the project's remote calls, so it is
 * Serializable.
 */
public class RemoteRouteInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String routeName;

    public RemoteRouteInfo(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }
}
