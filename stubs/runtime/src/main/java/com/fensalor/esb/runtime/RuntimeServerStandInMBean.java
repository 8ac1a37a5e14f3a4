/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime;

/**
 * The stand-in's own state, on its MBean server, where the control centre reads a runtime server's
 * MBeans (IRuntimeMBeanManager).
 */
public interface RuntimeServerStandInMBean {

    String OBJECT_NAME = "com.fensalor.esb.runtime:type=RuntimeServerStandIn";

    int getRuntimeServerId();

    /** When this runtime server started (ms), as its heartbeat answers report it. */
    long getStartTime();

    /** ip:port of the control centre that sent the last heartbeat, or null before any. */
    String getManagerAddress();

    /** How many heartbeats it has answered. */
    int getHeartbeats();
}
