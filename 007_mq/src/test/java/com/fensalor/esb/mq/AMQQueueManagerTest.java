/*
 * Tests the queue manager on the shared embedded broker: a local queue is created, listed, given
 * one message, browsed, emptied by message id and deleted; a second test checks the error raised
 * for a queue name that does not exist.
 */
package com.fensalor.esb.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.mq.IAMQQueueManager;
import com.fensalor.esb.base.mq.model.QueueInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.jms.client.admin.MessageIdentifier;
import com.fensalor.mq.config.resource.LocalQueueConfig;
import com.fensalor.mq.config.resource.QueueType;

import org.junit.BeforeClass;
import org.junit.Test;

public class AMQQueueManagerTest {

    /**
     * Set once in startMQ and shared by both tests, so its value depends on the broker having
     * started first.
     */
    private static IAMQQueueManager queues;

    @BeforeClass
    public static void startMQ() throws Exception {
        MQTestServer.start();
        queues = CommInvoker.getLocalService(IAMQQueueManager.class);
    }

    @Test
    public void aMessageSentToANewQueueIsBrowsedAndDeleted() throws Exception {
        queues.addQueue(QueueType.Local, new LocalQueueConfig("test.orders"));
        try {
            QueueInfo info = null;
            for (QueueInfo each : queues.getQueueList(QueueType.Local, 0, 10).getResult()) {
                if (each.getQueueName().equals("test.orders")) {
                    info = each;
                }
            }
            assertNotNull("the new queue is listed", info);
            assertTrue(info.isRunning());

            queues.sendMessage(QueueType.Local, "test.orders", "order 1");
            // After exactly one send, the count read back straight away must be 1.
            assertEquals(1, queues.getLocalQueueMessageCount("test.orders"));

            PagingResult<MessageIdentifier> page = queues.browseQueueMessage(QueueType.Local, "test.orders", 0, 10);
            // Both the total count and the size of the first page must be 1, matching the single
            // message sent.
            assertEquals(1, page.getTotalCount());
            assertEquals(1, page.getResult().size());

            // The id comes from the browse result, so this delete only works after
            // browseQueueMessage has returned the message.
            queues.deleteQueueMessage(QueueType.Local, "test.orders", page.getResult().get(0).getMessageId());
            assertEquals(0, queues.getLocalQueueMessageCount("test.orders"));
        } finally {
            queues.deleteQueue(QueueType.Local, "test.orders");
        }
        assertFalse(queues.isQueueExists("test.orders"));
    }

    @Test
    public void anUnknownQueueIsRefused() {
        try {
            queues.getLocalQueueMessageCount("test.nosuchqueue");
            // fail throws an AssertionError, which is not an ESBException, so it escapes the catch
            // and fails the test.
            fail("no queue of that name");
        } catch (ESBException e) {
            // The refusal has to carry the MQ code and name the missing queue in its message.
            assertEquals(ExceptionCode.BASE_UTIL_MQ, e.getCode());
            assertTrue(e.getMessage(), e.getMessage().contains("test.nosuchqueue"));
        }
    }
}
