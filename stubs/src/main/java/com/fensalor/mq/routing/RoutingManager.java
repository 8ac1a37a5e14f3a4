/* Stand-in for the MQ server's routing manager (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.routing;

import com.fensalor.mq.server.MQServer;
import com.fensalor.mq.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the routing connectors of this router, its routing connection listeners and its
 * connections to remote routers. The stand-in makes no connections to remote routers (it speaks
 * no router protocol), so it holds none, and its routing table holds this router only.
 */
public class RoutingManager implements RoutingManagerMBean {

    private final List<RoutingConnectionEventListener> listeners = new CopyOnWriteArrayList<RoutingConnectionEventListener>();
    private final Map<String, RoutingConnectorConfig> connectors = new LinkedHashMap<String, RoutingConnectorConfig>();
    private final String forwardQueueTemplateName = System.getProperty("com.fensalor.mq.forwardQueueTemplate",
            "ForwardQueueTemplate");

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

    public synchronized List<RoutingConnectorConfig> findRouteConfigs() {
        return new ArrayList<RoutingConnectorConfig>(connectors.values());
    }

    public synchronized RoutingConnectorConfig findRouteConfig(String name) {
        return connectors.get(name);
    }

    public synchronized void createRoutingConnector(RoutingConnectorConfig config) {
        if (StringUtils.isEmpty(config.getName())) {
            throw new IllegalArgumentException("A routing connector needs a name");
        }
        if (connectors.containsKey(config.getName())) {
            throw new IllegalArgumentException("A routing connector named " + config.getName() + " already exists");
        }
        connectors.put(config.getName(), config);
    }

    public synchronized void removeRoutingConnector(String name) {
        if (connectors.remove(name) == null) {
            throw new IllegalArgumentException("No routing connector named " + name);
        }
    }

    public Set<String[]> findRoutingTable() {
        Set<String[]> table = new HashSet<String[]>();
        String routerName = MQServer.getInstance().getRouterName();
        table.add(new String[] { routerName, routerName });
        return table;
    }

    public Collection<RemoteRouteInfo> getRemoteRouteInfos(boolean refreshEntry) {
        return new ArrayList<RemoteRouteInfo>();
    }

    public String getForwardQueueTemplateName() {
        return forwardQueueTemplateName;
    }
}
