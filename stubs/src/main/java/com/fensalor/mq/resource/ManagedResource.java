/* Stand-in for the MQ server's managed resource (host product, not rebuilt): the start/stop life of its queues, topics, linkers and file pools. */
package com.fensalor.mq.resource;

import javax.management.ObjectName;

/**
 * A resource of the MQ server with an MBean of its own, stopped or running. Subclasses do their
 * work in {@link #doStart()} and {@link #doStop()}.
 */
public abstract class ManagedResource {

    /** The state string of a started resource. */
    public static final String RUNNING = "Running";

    /** The state string of a resource that is not started. */
    public static final String STOPPED = "Stopped";

    private boolean running;

    /** The name of the resource's MBean. */
    public abstract ObjectName getObjectName();

    public synchronized void start() throws Exception {
        if (!running) {
            doStart();
            running = true;
        }
    }

    public synchronized void stop() throws Exception {
        if (running) {
            doStop();
            running = false;
        }
    }

    public synchronized void restart() throws Exception {
        stop();
        start();
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public String getStateString() {
        return isRunning() ? RUNNING : STOPPED;
    }

    protected void doStart() throws Exception {
    }

    protected void doStop() throws Exception {
    }
}
