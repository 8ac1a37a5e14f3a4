/*
 * Once per class, setUp starts ConfigTestEnv and binds an in-memory MongoDB server, and tearDown
 * shuts it down after the last test. Each test gets the Redis or MongoDB manager through
 * CommInvoker. It removes any leftover entry, then creates, checks, changes and deletes a data
 * source. closedPort supplies a port with nothing bound to it, for the checks that must report a
 * data source as unreachable. One test expects a name containing "../" to be refused.
 */
package com.fensalor.esb.config.nosqlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.nosqlds.mongodb.IMongoDBDSManager;
import com.fensalor.esb.base.resource.nosqlds.mongodb.model.MongoDBDSInfo;
import com.fensalor.esb.base.resource.nosqlds.redis.IRedisDSManager;
import com.fensalor.esb.base.resource.nosqlds.redis.model.RedisDSInfo;
import com.fensalor.esb.config.ConfigTestEnv;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The NoSQL data sources as the console keeps them: IRedisDSManager against the Redis server on
 * 127.0.0.1:6379 (Debian's redis-server, started by the CI script), IMongoDBDSManager against an
 * in-memory MongoDB server that speaks the 2.x driver's wire protocol.
 */
public class NoSQLDSManagerTest {

    private static MongoServer mongo;

    private static InetSocketAddress mongoAddress;

    @BeforeClass
    public static void setUp() throws Exception {
        ConfigTestEnv.start();
        mongo = new MongoServer(new MemoryBackend());
        // bind() with no arguments picks the address itself. The tests read the actual port from
        // mongoAddress.
        mongoAddress = mongo.bind();
    }

    @AfterClass
    public static void tearDown() {
        mongo.shutdown();
    }

    @Test
    public void aRedisDataSourceIsAddedTestedEditedAndRemoved() throws Exception {
        IRedisDSManager redis = CommInvoker.getLocalService(IRedisDSManager.class);
        // Removes an entry left by an earlier run, so create does not meet an existing name.
        if (redis.exists("cache")) {
            redis.delete("cache");
        }
        RedisDSInfo info = new RedisDSInfo();
        info.setName("cache");
        info.setIp("127.0.0.1");
        info.setPort(6379);
        redis.create(info);
        // Index 0 assumes "cache" is the first Redis data source listed.
        assertEquals("cache", redis.getDataSources().get(0).getName());
        assertTrue("the Redis server answers", redis.isDSConnectable("cache"));

        // The data source is moved to a port nobody listens on. The saved port is read back and
        // the connect check is expected to fail.
        info.setPort(closedPort());
        redis.update(info);
        assertEquals(info.getPort(), redis.getDataSourcesByName("cache").getPort());
        assertFalse(redis.isDSConnectable("cache"));

        redis.delete("cache");
        assertFalse(redis.exists("cache"));
    }

    @Test
    public void aDataSourceNameLeavingItsFolderIsRefused() throws Exception {
        RedisDSInfo info = new RedisDSInfo();
        // The "../" prefix would lead out of the data sources' folder. The create is expected to
        // throw ESBException and nothing may exist under that name afterwards.
        info.setName("../cache");
        info.setIp("127.0.0.1");
        info.setPort(6379);
        try {
            CommInvoker.getLocalService(IRedisDSManager.class).create(info);
            fail("the name points outside the data sources' folder");
        } catch (ESBException expected) {
        }
        assertFalse(CommInvoker.getLocalService(IRedisDSManager.class).exists("../cache"));
    }

    @Test
    public void aMongoDBDataSourceIsAddedTestedAndRemoved() throws Exception {
        IMongoDBDSManager mongoDB = CommInvoker.getLocalService(IMongoDBDSManager.class);
        if (mongoDB.exists("docs")) {
            mongoDB.delete("docs");
        }
        MongoDBDSInfo info = new MongoDBDSInfo();
        info.setName("docs");
        info.setIp("127.0.0.1");
        info.setPort(mongoAddress.getPort());
        info.setDbName("esb");
        // Timeouts are in milliseconds. The unreachable source below uses 1000, which keeps its
        // failing check short.
        info.setConnectTimeout(2000);
        mongoDB.create(info);
        assertEquals("esb", mongoDB.getDataSourcesByName("docs").getDbName());
        assertTrue("the MongoDB server answers", mongoDB.isDSConnectable("docs"));

        MongoDBDSInfo nowhere = new MongoDBDSInfo();
        nowhere.setName("nowhere");
        nowhere.setIp("127.0.0.1");
        nowhere.setPort(closedPort());
        nowhere.setDbName("esb");
        nowhere.setConnectTimeout(1000);
        // Checks an unsaved data source from its info alone, without creating it first.
        assertFalse(mongoDB.isDSConnectableUseInfo(nowhere));

        mongoDB.delete("docs");
        assertFalse(mongoDB.exists("docs"));
    }

    /**
     * Binding port 0 lets the operating system choose a free port. Closing the socket at once
     * leaves that port with no listener.
     */
    private static int closedPort() throws IOException {
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        return port;
    }
}
