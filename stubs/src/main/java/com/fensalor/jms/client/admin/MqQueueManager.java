/* Stand-in for the MQ server's admin client (host product, not rebuilt): the messages of one queue. */
package com.fensalor.jms.client.admin;

import com.fensalor.mq.resource.ManagedQueue;

/**
 * Administers the messages of one queue of the MQ server in this JVM.
 */
public class MqQueueManager implements IQueueManager {

    private final ManagedQueue queue;

    public MqQueueManager(ManagedQueue queue) {
        this.queue = queue;
    }

    public void removeMessage(String messageId) throws JmsAdminException {
        String jmsMessageId = MessageIdentifier.toJMSMessageID(messageId);
        boolean removed;
        try {
            removed = queue.removeMessage(jmsMessageId);
        } catch (Exception e) {
            throw new JmsAdminException("Failed to delete message " + jmsMessageId + " of queue " + queue.getName(), e);
        }
        if (!removed) {
            throw new JmsAdminException("Queue " + queue.getName() + " holds no message " + jmsMessageId);
        }
    }
}
