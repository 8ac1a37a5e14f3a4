/* Stand-in for the MQ server's resource kinds (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

/**
 * The kinds of resource the MQ server's managers look up.
 */
public enum ResourceType {
    Queue,
    Topic
}
