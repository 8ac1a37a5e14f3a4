/*
 * Stand-in for the application server's service base class (host product, not rebuilt): the JMX
 * lifecycle that the host drives (init, start, stop) and the services override.
 */
package com.fensalor.service;

import javax.management.AttributeChangeNotification;
import javax.management.MalformedObjectNameException;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

public abstract class Service extends NotificationBroadcasterSupport implements ServiceMBean {

    private final String name;

    private volatile String state = "Created";

    private long sequence;

    protected Service(String name) {
        this.name = name;
    }

    public static ObjectName createServiceName(String name) {
        try {
            return new ObjectName("fensalor:service=" + name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    public String getName() {
        return name;
    }

    public String getStateString() {
        return state;
    }

    public final void init() throws Exception {
        initService();
        state = "Initialized";
    }

    public final void start() throws Exception {
        startService();
        state = "Running";
    }

    public final void stop() throws Exception {
        stopService();
        state = "Stopped";
    }

    protected void initService() throws Exception {
    }

    protected void startService() throws Exception {
    }

    protected void stopService() throws Exception {
    }

    protected void sendAttributeChangeNotification(String attributeName, String attributeType,
            Object oldValue, Object newValue) {
        long seq;
        synchronized (this) {
            seq = ++sequence;
        }
        sendNotification(new AttributeChangeNotification(this, seq, System.currentTimeMillis(),
                attributeName + " changed", attributeName, attributeType, oldValue, newValue));
    }
}
