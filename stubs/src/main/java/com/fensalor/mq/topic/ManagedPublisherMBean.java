/* Stand-in for the MQ server's publisher MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.topic;

/**
 * The MBean of a topic of the kind Publisher.
 */
public interface ManagedPublisherMBean extends ManagedTopicMBean {
}
