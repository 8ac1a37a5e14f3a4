/* Stand-in for the MQ server's temporary publisher manager MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.topic;

import com.fensalor.mq.util.MBeans;

import javax.management.ObjectName;

/**
 * Manages the topics of the kind TemporaryPublisher.
 */
public interface TemporaryPublisherManagerMBean extends TopicManagerMBean {

    ObjectName OBJECT_NAME = MBeans.of("fensalor:type=TemporaryPublisherManager");
}
