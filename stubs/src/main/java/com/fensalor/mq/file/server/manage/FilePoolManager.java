/* Stand-in for the MQ server's file pool manager (host product, not rebuilt): a table of its file pools, each with its MBean. */
package com.fensalor.mq.file.server.manage;

import com.fensalor.mq.config.file.FilePoolConfig;
import com.fensalor.mq.util.MBeans;
import com.fensalor.mq.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

/**
 * Keeps the file pools of one kind by the names of their MBeans.
 */
public abstract class FilePoolManager<C extends FilePoolConfig> {

    private final Map<ObjectName, ManagedFilePool> pools = new LinkedHashMap<ObjectName, ManagedFilePool>();

    /** A new pool of these settings. */
    protected abstract ManagedFilePool newPool(C config);

    /** The settings of the pools, in the order they were created, in a new list. */
    @SuppressWarnings("unchecked")
    public synchronized List<C> getFilePoolConfigs() {
        List<C> configs = new ArrayList<C>();
        for (ManagedFilePool pool : pools.values()) {
            configs.add((C) pool.getConfig());
        }
        return configs;
    }

    /** The settings of the pool of that name, or null. */
    public C getFilePoolConfig(String name) {
        for (C config : getFilePoolConfigs()) {
            if (config.getName().equals(name)) {
                return config;
            }
        }
        return null;
    }

    /** Creates the pool with its folder, stopped. */
    public synchronized void createFilePool(C config) throws Exception {
        if (StringUtils.isEmpty(config.getName())) {
            throw new IllegalArgumentException("A file pool needs a name");
        }
        if (pools.containsKey(config.getObjectName())) {
            throw new IllegalArgumentException("A file pool named " + config.getName() + " already exists");
        }
        ManagedFilePool pool = newPool(config);
        pool.create();
        MBeans.register(pool, pool.getObjectName());
        pools.put(pool.getObjectName(), pool);
    }

    private synchronized ManagedFilePool find(ObjectName name) {
        ManagedFilePool pool = pools.get(name);
        if (pool == null) {
            throw new IllegalArgumentException("No such file pool: " + name);
        }
        return pool;
    }

    public void start(ObjectName name) throws Exception {
        find(name).start();
    }

    public void stop(ObjectName name) throws Exception {
        find(name).stop();
    }

    public void restart(ObjectName name) throws Exception {
        find(name).restart();
    }

    /** Stops the pool and deletes it with its folder and files. */
    public synchronized void remove(ObjectName name) throws Exception {
        ManagedFilePool pool = find(name);
        pool.stop();
        pool.destroy();
        MBeans.unregister(name);
        pools.remove(name);
    }
}
