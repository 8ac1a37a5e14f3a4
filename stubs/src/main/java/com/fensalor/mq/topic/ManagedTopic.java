/* Stand-in for the MQ server's topic (host product, not rebuilt): a topic of the embedded ActiveMQ broker that sends its messages on to its dispatch targets while it runs. */
package com.fensalor.mq.topic;

import com.fensalor.logging.Logger;
import com.fensalor.mq.config.resource.DispatchTargetConfig;
import com.fensalor.mq.config.resource.SubscriberConfig;
import com.fensalor.mq.config.resource.TopicConfig;
import com.fensalor.mq.resource.ManagedResource;
import com.fensalor.mq.server.MQServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.management.ObjectName;

import org.apache.activemq.ActiveMQMessageConsumer;
import org.apache.activemq.broker.region.Subscription;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.command.ConsumerId;

/**
 * One topic of the MQ server: the broker topic of the same name. While it runs, every message
 * published to it is sent on to each of its dispatch targets (the subscribers of its settings).
 * Each kind of topic is a subclass that names its MBean interface.
 */
public abstract class ManagedTopic extends ManagedResource implements ManagedTopicMBean {

    private static final Logger logger = Logger.getLogger(ManagedTopic.class.getName());

    /** The target type of a queue; any other type names a topic. */
    private static final String QUEUE = "Queue";

    /** How long a stop waits for the broker to remove the dispatching consumer, in ms. */
    private static final long CLOSE_WAIT = 5000;

    private final TopicConfig config;
    /** Guards the subscribers of the settings; not the topic itself, whose stop waits for a dispatch. */
    private final Object targetsLock = new Object();
    private Session session;
    private ConsumerId consumerId;

    protected ManagedTopic(TopicConfig config) {
        this.config = config;
    }

    public TopicConfig getConfig() {
        return config;
    }

    public String getName() {
        return config.getName();
    }

    public ObjectName getObjectName() {
        return config.getObjectName();
    }

    /** Creates the broker topic. */
    public void create() throws Exception {
        brokerTopic();
    }

    /** Deletes the broker topic. */
    public void destroy() throws Exception {
        MQServer.getInstance().getBroker().removeDestination(new ActiveMQTopic(getName()));
    }

    private org.apache.activemq.broker.region.Destination brokerTopic() throws Exception {
        return MQServer.getInstance().getBroker().getDestination(new ActiveMQTopic(getName()));
    }

    private org.apache.activemq.broker.region.Destination topic() {
        try {
            return brokerTopic();
        } catch (Exception e) {
            throw new IllegalStateException("Topic " + getName() + " is not available: " + e, e);
        }
    }

    protected void doStart() throws Exception {
        final Session started = MQServer.getInstance().getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
        try {
            final MessageProducer producer = started.createProducer(null);
            MessageConsumer consumer = started.createConsumer(started.createTopic(getName()));
            consumer.setMessageListener(new MessageListener() {
                public void onMessage(Message message) {
                    dispatch(started, producer, message);
                }
            });
            consumerId = ((ActiveMQMessageConsumer) consumer).getConsumerId();
        } catch (JMSException e) {
            started.close();
            throw e;
        }
        session = started;
    }

    /** Closes the dispatching session and waits (a while) until the broker has let go of its consumer. */
    protected void doStop() throws Exception {
        session.close();
        session = null;
        long deadline = System.currentTimeMillis() + CLOSE_WAIT;
        while (hasConsumer(consumerId) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }

    private boolean hasConsumer(ConsumerId id) throws Exception {
        for (Subscription subscription : brokerTopic().getConsumers()) {
            if (id.equals(subscription.getConsumerInfo().getConsumerId())) {
                return true;
            }
        }
        return false;
    }

    private void dispatch(Session session, MessageProducer producer, Message message) {
        for (DispatchTargetConfig target : getDispatchTargets()) {
            boolean queue = QUEUE.equals(target.getType());
            if (!queue && target.getTargetName().equals(getName())) {
                continue;
            }
            try {
                Destination destination = queue ? session.createQueue(target.getTargetName())
                        : session.createTopic(target.getTargetName());
                producer.send(destination, message);
            } catch (JMSException e) {
                logger.error("Topic " + getName() + " could not send a message on to " + target.getTargetName(), e);
            }
        }
    }

    public long getMessageCount() {
        return topic().getDestinationStatistics().getEnqueues().getCount();
    }

    public long getUsedVolume() {
        return topic().getMemoryUsage().getUsage();
    }

    public List<DispatchTargetConfig> getDispatchTargets() {
        List<DispatchTargetConfig> targets = new ArrayList<DispatchTargetConfig>();
        synchronized (targetsLock) {
            for (SubscriberConfig subscriber : config.getSubsConfig().getSubscribers()) {
                targets.add(new DispatchTargetConfig(subscriber.getSubName(), subscriber.getType()));
            }
        }
        return targets;
    }

    public void addDispatchTarget(String subName, String type) {
        synchronized (targetsLock) {
            removeDispatchTarget(subName);
            config.getSubsConfig().getSubscribers().add(new SubscriberConfig(subName, type));
        }
    }

    public void removeDispatchTarget(String subName) {
        synchronized (targetsLock) {
            Iterator<SubscriberConfig> subscribers = config.getSubsConfig().getSubscribers().iterator();
            while (subscribers.hasNext()) {
                if (subscribers.next().getSubName().equals(subName)) {
                    subscribers.remove();
                }
            }
        }
    }

    public void setCacheSize(int cacheSize) {
        config.setCacheSize(cacheSize);
    }

    public void setDepth(long depth) {
        config.setDepth(depth);
    }

    public void setDescription(String description) {
        config.setDescription(description);
    }

    public void setVolume(long volume) {
        config.setVolume(volume);
    }

    public void setMaxMessageSize(int maxMessageSize) {
        config.setMaxMessageSize(maxMessageSize);
    }
}
