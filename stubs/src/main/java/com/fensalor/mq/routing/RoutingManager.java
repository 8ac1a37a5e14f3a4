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
 * connections to remote routers. Its connectors link to the servers they name and the routed
 * queues go over those links ({@link RouterLinks}); its routing table holds this router and the
 * routers linked to it.
 */
public class RoutingManager implements RoutingManagerMBean {

    private final List<RoutingConnectionEventListener> listeners = new CopyOnWriteArrayList<RoutingConnectionEventListener>();
    private final Map<String, RoutingConnectorConfig> connectors = new LinkedHashMap<String, RoutingConnectorConfig>();
    private final String forwardQueueTemplateName = System.getProperty("com.fensalor.mq.forwardQueueTemplate",
            "ForwardQueueTemplate");

    private volatile RouterLinks links;

    /** Called by the MQ server when it starts on its connection. */
    public synchronized void start(String routerName, javax.jms.Connection connection) throws javax.jms.JMSException {
        stop();
        links = new RouterLinks(this, routerName, connection);
        for (RoutingConnectorConfig config : connectors.values()) {
            links.connect(config);
        }
    }

    /** Called by the MQ server when it stops. */
    public synchronized void stop() {
        if (links != null) {
            links.stop();
            links = null;
        }
    }

    void fire(RoutingConnectionEvent event) {
        for (RoutingConnectionEventListener listener : listeners) {
            listener.connectionChanged(event);
        }
    }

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
        RouterLinks current = links;
        return current == null ? null : current.getConnection(routerName);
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
        if (links != null) {
            links.connect(config);
        }
    }

    public synchronized void removeRoutingConnector(String name) {
        if (connectors.remove(name) == null) {
            throw new IllegalArgumentException("No routing connector named " + name);
        }
        if (links != null) {
            links.disconnect(name);
        }
    }

    public Set<String[]> findRoutingTable() {
        Set<String[]> table = new HashSet<String[]>();
        String routerName = MQServer.getInstance().getRouterName();
        table.add(new String[] { routerName, routerName });
        for (String remote : remoteRouterNames()) {
            table.add(new String[] { remote, remote });
        }
        return table;
    }

    /** The routers linked to this one, whether the link was opened here or there. */
    public Collection<RemoteRouteInfo> getRemoteRouteInfos(boolean refreshEntry) {
        List<RemoteRouteInfo> infos = new ArrayList<RemoteRouteInfo>();
        for (String remote : remoteRouterNames()) {
            infos.add(new RemoteRouteInfo(remote));
        }
        return infos;
    }

    /** The names of the routers linked to this one. */
    public List<String> remoteRouterNames() {
        RouterLinks current = links;
        return current == null ? new ArrayList<String>() : current.getRemoteRouterNames();
    }

    public String getForwardQueueTemplateName() {
        return forwardQueueTemplateName;
    }
}
