/* Stand-in for the MQ server's forward queue MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.resource;

/**
 * The MBean of a forward queue.
 */
public interface ManagedForwardQueueMBean extends ManagedQueueMBean {
}
