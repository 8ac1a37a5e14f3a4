package com.fensalor.esb.base.mq;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;
import com.fensalor.mq.routing.RemoteRouteInfo;
import com.fensalor.mq.routing.RoutingConnectorConfig;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * An amq router manager which is expected to is implemented to provide general method
 * of managing routing connectors and routes of AMQ server.
 *
 */
@ImplClass(className = "com.fensalor.esb.mq.AMQRouterManager", aopListenerClass = ESBAopListener.class)
public interface IAMQRouterManager {

    /**
     * get a list of all routing connector configurations.
     *
     * @return a list of all routing connector configurations.
     * @throws ESBException if get all routing connectors failed.
     */
    public List<RoutingConnectorConfig> getAllRoutingConnector() throws ESBException;

    /**
     * add a routing connector.
     *
     * @param config the configuration of the routing connector
     * @throws ESBException if the adding is failed.
     */
    public void addRoutingConnector(RoutingConnectorConfig config) throws ESBException;

    /**
     * delete routing connector with specified name.
     *
     * @param destName name of the routing connector to be removed.
     * @throws ESBException if removal is failed.
     */
    public void removeRoutingConnnector(String destName) throws ESBException;

    /**
     * find the routing table.
     *
     * @return routing-table
     * @throws ESBException if find the routing table failed.
     */
    public Set<String[]> findRoutingTable() throws ESBException;

    /**
     * find routing connector by name.
     *
     * @param name name of the connector to be found
     * @return the specified routing connector
     * @throws ESBException if find the routing connector failed.
     */
    public RoutingConnectorConfig findRoutingConnector(String name) throws ESBException;
    
    /**
     * Returns the name of the router this manager works against. It is the only lookup in this
     * interface that declares no ESBException, so callers get no checked failure from it. The
     * remote router names from getRemoteRouters and getRemoteRouterNames come from separate calls
     * that may throw.
     */
    public String getRouterName();  

    /**
     * find routing table from router.
     *
     * @return routing-table
     * @throws ESBException if find the routing-table failed.
     */
    public Collection<?> getRoutingTable() throws ESBException;
    
    
    /**
     * get a collection of remote routers' informations
     * @param refreshEntry true - to retrieve the latest information.
     * 					   false - to retrieve the cashed information.
     */
    public Collection<RemoteRouteInfo> getRemoteRouteInfos(boolean refreshEntry) throws ESBException;

    
    /**
     * get a set of all remote routers' names
     */
    public Set<String> getRemoteRouters()throws ESBException ; 
    
    
    /**
     * get a collection of remote routers' names
     * @param refreshEntry true - to retrieve the latest information.
     * 					   false - to retrieve the cashed information.
     */
    public List<String> getRemoteRouterNames(boolean refreshEntry) throws ESBException;
}
