/* Stand-in for the MQ server's queue kinds (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

/**
 * The kinds of queue the MQ server manages.
 */
public enum QueueType {
    Local,
    DeadLetter,
    Template,
    Forward,
    Remote,
    Subscriber
}
