/*
 * Tests the topic manager next to the queue manager on the shared broker. The first test
 * subscribes a local queue to a publisher topic, publishes one message and waits for it to arrive
 * in the queue. The second test builds a subscription loop between two topics and checks that it
 * does not count as a cycle for a third topic. Topics and queues are removed in finally blocks, so
 * failures leave nothing behind for other tests.
 */
package com.fensalor.esb.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.mq.IAMQQueueManager;
import com.fensalor.esb.base.mq.IAMQTopicManager;
import com.fensalor.mq.config.resource.DispatchTargetConfig;
import com.fensalor.mq.config.resource.LocalQueueConfig;
import com.fensalor.mq.config.resource.QueueType;
import com.fensalor.mq.config.resource.SubscriberConfig;
import com.fensalor.mq.config.resource.TopicConfig;
import com.fensalor.mq.config.resource.TopicType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class AMQTopicManagerTest {

    /**
     * Both managers are looked up once after the broker starts and are shared by the tests.
     */
    private static IAMQQueueManager queues;
    private static IAMQTopicManager topics;

    @BeforeClass
    public static void startMQ() throws Exception {
        MQTestServer.start();
        queues = CommInvoker.getLocalService(IAMQQueueManager.class);
        topics = CommInvoker.getLocalService(IAMQTopicManager.class);
    }

    @Test
    public void aPublisherSendsItsMessagesOnToItsSubscriberQueue() throws Exception {
        // The queue is created before the topic so that the subscriber the topic names already
        // exists.
        queues.addQueue(QueueType.Local, new LocalQueueConfig("test.subscriber"));
        TopicConfig config = new TopicConfig("test.news", TopicType.Publisher);
        // The subscriber is the queue test.subscriber, marked with the kind "Queue";
        // querySubscribers must then report it as the topic's only target.
        config.getSubsConfig().getSubscribers().add(new SubscriberConfig("test.subscriber", "Queue"));
        topics.addTopic(config);
        try {
            List<String> names = new ArrayList<String>();
            for (TopicConfig each : topics.getTopicList(TopicType.Publisher)) {
                names.add(each.getName());
            }
            assertTrue(names.toString(), names.contains("test.news"));
            List<DispatchTargetConfig> subscribers = topics.querySubscribers(TopicType.Publisher, "test.news");
            assertEquals(1, subscribers.size());
            assertEquals("test.subscriber", subscribers.get(0).getTargetName());

            topics.sendMessage("test.news", "news 1");
            // Delivery to the subscriber queue may trail sendMessage, so the count is polled every
            // 50 ms for up to 10000 ms; if time runs out with 0 messages, the assertion below
            // fails.
            long deadline = System.currentTimeMillis() + 10000;
            while (queues.getLocalQueueMessageCount("test.subscriber") == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            // Exactly one message is expected, so a repeated delivery would also fail the test.
            assertEquals(1, queues.getLocalQueueMessageCount("test.subscriber"));
        } finally {
            // The topic, which names the queue as its subscriber, is removed before the queue.
            topics.deleteTopic(TopicType.Publisher, "test.news");
            queues.deleteQueue(QueueType.Local, "test.subscriber");
        }
        assertFalse(topics.isTopicExists("test.news"));
    }

    @Test
    public void aSubscriptionLoopThatDoesNotReachTheTopicIsNoCycleOfIt() throws Exception {
        // The three topics start with no subscribers; the links are added below with
        // addSubscribers.
        topics.addTopic(new TopicConfig("test.a", TopicType.Publisher));
        topics.addTopic(new TopicConfig("test.b", TopicType.Publisher));
        topics.addTopic(new TopicConfig("test.c", TopicType.Publisher));
        try {
            topics.addSubscribers(TopicType.Publisher, "test.b",
                    Collections.singletonList(new SubscriberConfig("test.c", "Topic")));
            topics.addSubscribers(TopicType.Publisher, "test.c",
                    Collections.singletonList(new SubscriberConfig("test.b", "Topic")));

            // test.b and test.c feed each other, but neither leads back to test.a
            assertTrue(topics.circulatingSubscription("test.a", "test.b").isEmpty());
        } finally {
            // All three topics are deleted even though test.b and test.c still subscribe to each
            // other.
            topics.deleteTopic(TopicType.Publisher, "test.a");
            topics.deleteTopic(TopicType.Publisher, "test.b");
            topics.deleteTopic(TopicType.Publisher, "test.c");
        }
    }
}
