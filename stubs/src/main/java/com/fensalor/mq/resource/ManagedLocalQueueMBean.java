/* Stand-in for the MQ server's local queue MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.resource;

/**
 * The MBean of a local queue.
 */
public interface ManagedLocalQueueMBean extends ManagedQueueMBean {
}
