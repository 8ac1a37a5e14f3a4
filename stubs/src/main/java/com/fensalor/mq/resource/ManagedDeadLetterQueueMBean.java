/* Stand-in for the MQ server's dead-letter queue MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.resource;

/**
 * The MBean of a dead-letter queue.
 */
public interface ManagedDeadLetterQueueMBean extends ManagedQueueMBean {
}
