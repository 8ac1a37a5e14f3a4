/* Stand-in for the MQ server's admin client (host product, not rebuilt): only the members this project calls. */
package com.fensalor.jms.client.admin;

/**
 * Administration of one topic's messages.
 */
public interface ITopicManager {

    void putMessage(String text) throws JmsAdminException;
}
