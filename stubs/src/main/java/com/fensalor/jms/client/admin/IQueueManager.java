/* Stand-in for the MQ server's admin client (host product, not rebuilt): only the members this project calls. */
package com.fensalor.jms.client.admin;

/**
 * Administration of one queue's messages.
 */
public interface IQueueManager {

    /** Deletes the message of that key (the part after "ID:" of its {@link MessageIdentifier}). */
    void removeMessage(String messageId) throws JmsAdminException;
}
