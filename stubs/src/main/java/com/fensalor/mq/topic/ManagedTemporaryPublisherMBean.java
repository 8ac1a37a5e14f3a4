/* Stand-in for the MQ server's temporary publisher MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.topic;

/**
 * The MBean of a topic of the kind TemporaryPublisher.
 */
public interface ManagedTemporaryPublisherMBean extends ManagedTopicMBean {
}
