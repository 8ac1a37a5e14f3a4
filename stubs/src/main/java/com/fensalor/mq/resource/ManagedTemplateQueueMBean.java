/* Stand-in for the MQ server's template queue MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.resource;

/**
 * The MBean of a template queue.
 */
public interface ManagedTemplateQueueMBean extends ManagedQueueMBean {
}
