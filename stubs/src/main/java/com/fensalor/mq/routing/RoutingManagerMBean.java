/* Stand-in for the MQ server's routing manager MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.routing;

import com.fensalor.mq.util.MBeans;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;

/**
 * The routing of this router: its routing connectors to remote routers and its routing table.
 */
public interface RoutingManagerMBean {

    ObjectName OBJECT_NAME = MBeans.of("fensalor:type=RoutingManager");

    /** The routing connectors, in the order they were created. */
    List<RoutingConnectorConfig> findRouteConfigs();

    /** The routing connector of that name, or null. */
    RoutingConnectorConfig findRouteConfig(String name);

    void createRoutingConnector(RoutingConnectorConfig config);

    void removeRoutingConnector(String name);

    /** The routing table: rows of {destination router, router of the next hop}. */
    Set<String[]> findRoutingTable();

    /**
     * The remote routers this router is connected to.
     * 
     * @param refreshEntry true for the latest information, false for what is cached
     */
    Collection<RemoteRouteInfo> getRemoteRouteInfos(boolean refreshEntry);

    /** The name of the template queue that forward queues are made from. */
    String getForwardQueueTemplateName();
}
