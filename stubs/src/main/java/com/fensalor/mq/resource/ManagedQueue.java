/* Stand-in for the MQ server's queue (host product, not rebuilt): a queue whose messages the embedded ActiveMQ broker keeps. */
package com.fensalor.mq.resource;

import com.fensalor.mq.config.resource.QueueConfig;
import com.fensalor.mq.server.MQServer;

import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.broker.region.DestinationFilter;
import org.apache.activemq.broker.region.Queue;
import org.apache.activemq.command.ActiveMQQueue;

/**
 * One queue of the MQ server. Its messages are those of the broker queue of the same name, so a
 * JMS client that sends to that name puts them here. Each kind of queue is a subclass that names
 * its MBean interface.
 */
public abstract class ManagedQueue extends ManagedResource implements ManagedQueueMBean {

    private final QueueConfig config;

    protected ManagedQueue(QueueConfig config) {
        this.config = config;
    }

    /** The MBean interface of this kind of queue. */
    protected abstract Class<? extends ManagedQueueMBean> getMBeanInterface();

    /** False for a kind of queue that keeps no messages of its own. */
    protected boolean holdsMessages() {
        return true;
    }

    public QueueConfig getConfig() {
        return config;
    }

    public String getName() {
        return config.getName();
    }

    public ObjectName getObjectName() {
        return config.getObjectName();
    }

    /** The MBean to register for this queue. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object toMBean() throws NotCompliantMBeanException {
        return new StandardMBean(this, (Class) getMBeanInterface());
    }

    /** Creates the broker queue that keeps the messages. */
    public void create() throws Exception {
        brokerQueue();
    }

    /** Deletes the broker queue with its messages. */
    public void destroy() throws Exception {
        if (holdsMessages()) {
            MQServer.getInstance().getBroker().removeDestination(new ActiveMQQueue(getName()));
        }
    }

    /** The broker queue of this queue, or null for a kind that keeps no messages. */
    protected Queue brokerQueue() throws Exception {
        if (!holdsMessages()) {
            return null;
        }
        Destination destination = MQServer.getInstance().getBroker().getDestination(new ActiveMQQueue(getName()));
        while (destination instanceof DestinationFilter) {
            destination = ((DestinationFilter) destination).getNext();
        }
        return (Queue) destination;
    }

    private Queue queue() {
        try {
            return brokerQueue();
        } catch (Exception e) {
            throw new IllegalStateException("Queue " + getName() + " is not available: " + e, e);
        }
    }

    public long getMessageCount() {
        Queue queue = queue();
        return queue == null ? 0 : queue.getDestinationStatistics().getMessages().getCount();
    }

    public long getUsedVolume() {
        Queue queue = queue();
        return queue == null ? 0 : queue.getMemoryUsage().getUsage();
    }

    public void clearAllMessages() throws Exception {
        Queue queue = queue();
        if (queue != null) {
            queue.purge();
        }
    }

    /**
     * Deletes the message of that JMS message id.
     * 
     * @return false when the queue holds no such message
     */
    public boolean removeMessage(String jmsMessageId) throws Exception {
        Queue queue = queue();
        return queue != null && queue.removeMessage(jmsMessageId);
    }

    public void setCacheSize(int cacheSize) {
        config.setCacheSize(cacheSize);
    }

    public void setClustered(boolean clustered) {
        config.setClustered(clustered);
    }

    public void setDepth(long depth) {
        config.setDepth(depth);
    }

    public void setVolume(long volume) {
        config.setVolume(volume);
    }

    public void setDescription(String description) {
        config.setDescription(description);
    }

    public void setMaxMessageSize(int maxMessageSize) {
        config.setMaxMessageSize(maxMessageSize);
    }
}
