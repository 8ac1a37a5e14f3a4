/* Stand-in for the MQ server's linker manager (host product, not rebuilt): a table of its linkers, each with its MBean. */
package com.fensalor.mq.net;

import com.fensalor.mq.config.linker.LinkAcceptorConfig;
import com.fensalor.mq.config.linker.LinkActivatorConfig;
import com.fensalor.mq.config.linker.LinkerConfig;
import com.fensalor.mq.config.linker.LinkerType;
import com.fensalor.mq.net.linker.LinkAcceptor;
import com.fensalor.mq.net.linker.LinkActivator;
import com.fensalor.mq.net.linker.Linker;
import com.fensalor.mq.util.MBeans;
import com.fensalor.mq.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

/**
 * Keeps the linkers of this router by name. The stand-in's linkers keep their settings and their
 * state; they carry no messages to remote routers.
 */
public class LinkerManager implements LinkerManagerMBean {

    private final Map<String, Linker> linkers = new LinkedHashMap<String, Linker>();

    /** Every linker, in the order they were created. */
    public synchronized List<Linker> getLinkers() {
        return new ArrayList<Linker>(linkers.values());
    }

    public List<LinkerConfig> getLinkerConfigs() {
        return getLinkerConfigs(null);
    }

    public List<LinkerConfig> getLinkerConfigs(LinkerType type) {
        List<LinkerConfig> configs = new ArrayList<LinkerConfig>();
        for (Linker linker : getLinkers()) {
            if (type == null || type.equals(linker.getLinkerType())) {
                configs.add(linker.getConfig());
            }
        }
        return configs;
    }

    public synchronized LinkerConfig getLinkerConfig(String name) {
        Linker linker = linkers.get(name);
        return linker == null ? null : linker.getConfig();
    }

    public synchronized void createLinker(LinkerConfig config) throws Exception {
        if (StringUtils.isEmpty(config.getName())) {
            throw new IllegalArgumentException("A linker needs a name");
        }
        if (linkers.containsKey(config.getName())) {
            throw new IllegalArgumentException("A linker named " + config.getName() + " already exists");
        }
        Linker linker;
        if (config instanceof LinkActivatorConfig) {
            linker = new LinkActivator((LinkActivatorConfig) config);
        } else if (config instanceof LinkAcceptorConfig) {
            linker = new LinkAcceptor((LinkAcceptorConfig) config);
        } else {
            throw new IllegalArgumentException("Unsupported linker: " + config.getClass().getName());
        }
        MBeans.register(linker, linker.getObjectName());
        linkers.put(config.getName(), linker);
    }

    public synchronized void removeLinker(String name) throws Exception {
        Linker linker = linkers.get(name);
        if (linker == null) {
            throw new IllegalArgumentException("No linker named " + name);
        }
        linker.stop();
        MBeans.unregister(linker.getObjectName());
        linkers.remove(name);
    }

    public synchronized boolean containsLinker(String name) {
        return linkers.containsKey(name);
    }

    private synchronized Linker find(ObjectName name) {
        for (Linker linker : linkers.values()) {
            if (linker.getObjectName().equals(name)) {
                return linker;
            }
        }
        throw new IllegalArgumentException("No such linker: " + name);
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
}
