/* Stand-in for the MQ server's publisher manager MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.topic;

import com.fensalor.mq.util.MBeans;

import javax.management.ObjectName;

/**
 * Manages the topics of the kind Publisher.
 */
public interface PublisherManagerMBean extends TopicManagerMBean {

    ObjectName OBJECT_NAME = MBeans.of("fensalor:type=PublisherManager");
}
