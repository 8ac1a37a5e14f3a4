/*
 * Maps interface names to lazily created implementations, so callers can look up a manager by its
 * fully qualified interface name. At startup it registers with ConnectorConfig and scans the
 * getters of each facade whose address is not local, storing each getter's facade and method under
 * its return type. getImplementation invokes that getter on first use and keeps the result. On an
 * address change, propertyChange resets the affected facade's entries and rescans them if the
 * address is remote.
 */
package com.fensalor.esb.base.connector;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.connector.config.ConnectorConfig;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InterfaceUtil implements PropertyChangeListener {
    public static InterfaceUtil INSTANCE = new InterfaceUtil();

    /**
     * One cache slot: source and method produce the implementation, and impl holds it once
     * created; setting impl to null forces a rebuild.
     */
    class Triple {
        Object impl;
        Object source;
        Method method;
    }

    /**
     * Keyed by the getter's return type name; a later getter with the same return type overwrites
     * an earlier one.
     */
    private Map<String, Triple> objectCache = new ConcurrentHashMap<String, Triple>();

    private InterfaceUtil() {
        ConnectorConfig.INSTANCE.addPropertyChangeListener(this);
        InterfaceManager manager = InterfaceManager.getDefault();

        // At startup the map is empty, so interfaces of facades with a local address are never
        // added and containInterface is false for them.
        if (!ConnectorConfig.INSTANCE.getControlCenterConfig().isLocal()) {
            initCache(manager.getControlCenter());
        }
        if (!ConnectorConfig.INSTANCE.getConfigurationServerConfig().isLocal()) {
            initCache(manager.getConfigurationServer());
        }
        if (!ConnectorConfig.INSTANCE.getLoadBalancerConfig().isLocal()) {
            initCache(manager.getLoadBalancer());
        }
        if (!ConnectorConfig.INSTANCE.getMqConfig().isLocal()) {
            initCache(manager.getAMQServer());
        }
    }

    @Override
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        InterfaceManager manager = InterfaceManager.getDefault();
        if (name.equals("ControlCenterConfig")) {
        		reflushCache(manager.getControlCenter(), ConnectorConfig.INSTANCE.getControlCenterConfig());
        }
        else if (name.equals("ConfigurationServerConfig")) {
            reflushCache(manager.getConfigurationServer(), ConnectorConfig.INSTANCE.getConfigurationServerConfig());
        }
        else if (name.equals("LoadBalancerConfig")) {
            reflushCache(manager.getLoadBalancer(), ConnectorConfig.INSTANCE.getLoadBalancerConfig());
        }
        else if (name.equals("MQConfig")) {
            reflushCache(manager.getAMQServer(), ConnectorConfig.INSTANCE.getMqConfig());
        }
        // Runs for any property name, so the socket pool is pruned against the current addresses
        // even when no cache was refreshed.
        InterfaceManager.getDefault().clearUnusedClient();
    }

    /**
     * Clearing walks the same getters that initCache scanned, so every slot of that facade is
     * reset; the entries stay in the map even when the new address is local.
     */
    private void reflushCache(Object obj, AddressConfig config) {
    		clearCache(obj.getClass());
    		if(!config.isLocal()) {
    			initCache(obj);
    		}
    }
    
    private void initCache(Object obj) {
        Method[] methods = obj.getClass().getMethods();
        for (Method method : methods) {
            String name = method.getName();
            if (name.startsWith("get") && !name.equals("getClass")) {
                Triple triple = new Triple();
                triple.method = method;
                triple.source = obj;
                this.objectCache.put(method.getReturnType().getName(), triple);
            }
        }
    }

    private void clearCache(Class<?> clz) {
        Method[] methods = clz.getMethods();
        for (Method method : methods) {
            String name = method.getName();
            if (name.startsWith("get") && !name.equals("getClass")) {
                String interfaceName = method.getReturnType().getName();
                Triple triple = this.objectCache.get(interfaceName);
                if (triple != null) {
                    triple.impl = null;
                    // Also clears CommInvoker's information for this interface name, alongside the
                    // reset implementation.
                    CommInvoker.clearInterfaceInfo(interfaceName);
                }
            }
        }
    }

    public synchronized boolean containInterface(String name) {
        return objectCache.containsKey(name);
    }

    /**
     * Expects a name for which containInterface is true. The getter is invoked once and its result
     * reused until a clear resets impl, and synchronization makes concurrent first calls create
     * only one implementation.
     */
    public synchronized Object getImplementation(String interfaceName) throws IllegalArgumentException,IllegalAccessException,InvocationTargetException {
        Triple triple = objectCache.get(interfaceName);
        if (triple.impl == null) {
            triple.impl = triple.method.invoke(triple.source);
        }
        return triple.impl;
    }

    protected synchronized void clearAll() {
        Collection<Triple> entries = objectCache.values();
        for (Triple triple : entries) {
            triple.impl = null;
        }
    }
}
