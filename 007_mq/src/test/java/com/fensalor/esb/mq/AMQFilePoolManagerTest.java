/*
 * Checks the local file-pool lifecycle on the embedded broker that MQTestServer starts once per
 * JVM: a pool of max size 1024 is added, found in the first page of the list, checked as running
 * and empty, then deleted and looked up again.
 */
package com.fensalor.esb.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.mq.IAMQFilePoolManager;
import com.fensalor.esb.base.mq.model.PoolInfo;
import com.fensalor.mq.config.file.LocalFilePoolConfig;

import org.junit.BeforeClass;
import org.junit.Test;

public class AMQFilePoolManagerTest {

    @BeforeClass
    public static void startMQ() throws Exception {
        MQTestServer.start();
    }

    @Test
    public void aLocalPoolIsAddedListedAndDeleted() throws Exception {
        IAMQFilePoolManager pools = CommInvoker.getLocalService(IAMQFilePoolManager.class);
        LocalFilePoolConfig config = new LocalFilePoolConfig("test.pool");
        config.setMaxSize(1024);
        pools.addLocalPool(config);
        try {
            PoolInfo listed = null;
            // Page 0 with size 10 means the pool must be among the first ten listed; if the name
            // appears more than once, the last match is kept.
            for (PoolInfo each : pools.getLocalPoolList(0, 10).getResult()) {
                if (each.getPoolName().equals("test.pool")) {
                    listed = each;
                }
            }
            assertNotNull("the new pool is listed", listed);
            assertTrue(listed.isRunning());
            // The volume is expected to equal the configured max size, 1024.
            assertEquals(1024, listed.getVolume());
            assertEquals(0, listed.getFileCount());
        } finally {
            // Deleting in finally keeps a failed assertion from leaving the pool behind for later
            // tests sharing the same broker.
            pools.deleteLocalPool("test.pool");
        }
        assertNull(pools.getLocalPoolConfig("test.pool"));
    }
}
