/* Stand-in for the MQ server's topic kinds (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

/**
 * The kinds of topic the MQ server manages.
 */
public enum TopicType {
    Publisher,
    TemporaryPublisher
}
