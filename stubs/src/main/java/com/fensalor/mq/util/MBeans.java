/* Stand-in for the MQ server's MBean helpers (host product, not rebuilt): the names and the registration of its MBeans on the host's MBeanServer. */
package com.fensalor.mq.util;

import com.fensalor.server.Config;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Names the MQ server's MBeans and registers them on the host's MBeanServer.
 */
public final class MBeans {

    private MBeans() {
    }

    /** The ObjectName of a constant, which is known to be well formed. */
    public static ObjectName of(String name) {
        try {
            return new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    /** Registers the MBean under the name, replacing one registered there before. */
    public static void register(Object mbean, ObjectName name) throws Exception {
        MBeanServer server = Config.getMBeanServer();
        if (server.isRegistered(name)) {
            server.unregisterMBean(name);
        }
        server.registerMBean(mbean, name);
    }

    /** Unregisters the name; a name not registered is skipped. */
    public static void unregister(ObjectName name) throws Exception {
        MBeanServer server = Config.getMBeanServer();
        if (server.isRegistered(name)) {
            server.unregisterMBean(name);
        }
    }
}
