package com.fensalor.esb.base.resource.adapter.opc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.adapter.opc.collector.utgard.OPCGroupDataCallBack;
import com.fensalor.esb.base.resource.adapter.opc.helper.OPCDataTypeAndValueHelper;
import com.fensalor.esb.base.resource.adapter.opc.model.OPCAdapterInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.alarm.OPCAlarmConditionInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.alarm.OPCAlarmConfigInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.group.OPCGroupInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.item.OPCItemInfo;
import com.fensalor.esb.base.resource.adapter.opc.storage.MongoDBStroager;
import com.fensalor.esb.base.resource.adapter.opc.storage.OPCStorager;
import com.fensalor.esb.base.resource.adapter.opc.storage.RedisStorager;
import com.fensalor.esb.base.resource.nosqlds.mongodb.model.MongoDBDSInfo;
import com.fensalor.esb.base.resource.nosqlds.redis.model.RedisDSInfo;
import com.fensalor.esb.config.nosqlds.mongodb.MongoDBDSManager;
import com.fensalor.esb.config.nosqlds.redis.RedisDSManager;
import com.fensalor.server.Boot;
import com.fensalor.server.Config;
import com.fensalor.service.Service;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Calendar;

import org.jinterop.dcom.core.JIArray;
import org.jinterop.dcom.core.JIString;
import org.jinterop.dcom.core.JIVariant;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openscada.opc.lib.da.Group;
import org.openscada.opc.lib.da.Item;
import org.openscada.opc.lib.da.ItemState;

import redis.clients.jedis.Jedis;

/**
 * The OPC adapter on this side of the DCOM connection: values that arrive in a group's data
 * callback are stored in Redis (redis-server on 127.0.0.1:6379) and in MongoDB (an in-memory
 * server) with the alarm rules applied; adapters are saved, listed and removed through the manager;
 * a start against a host with no OPC server is reported, and the service still starts.
 */
public class OPCAdapterTest {

    /** New names each run: the managers keep what earlier runs saved in target/home. */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    private static Boot boot;

    private static MongoServer mongo;

    private static InetSocketAddress mongoAddress;

    @BeforeClass
    public static void setUp() throws Exception {
        // the server as the host boots it over the home folder (OPCadapterService among its services)
        boot = new Boot();
        boot.start(new File(System.getProperty("com.fensalor.home")));
        mongo = new MongoServer(new MemoryBackend());
        mongoAddress = mongo.bind();
    }

    @AfterClass
    public static void tearDown() {
        mongo.shutdownNow();
        boot.stop();
    }

    @Test
    public void storesChangedValuesAndAlarmsInRedisAndMongoDB() throws Exception {
        RedisDSInfo redis = new RedisDSInfo();
        redis.setName("redis-" + RUN);
        redis.setIp("127.0.0.1");
        redis.setPort(6379);
        RedisDSManager.getInstance().create(redis);
        MongoDBDSInfo mongoDS = new MongoDBDSInfo();
        mongoDS.setName("mongo-" + RUN);
        mongoDS.setIp("127.0.0.1");
        mongoDS.setPort(mongoAddress.getPort());
        mongoDS.setDbName("opc" + RUN);
        MongoDBDSManager.getInstance().create(mongoDS);

        // the group's callback and storage as OPCCollectorFactory joins them
        OPCStorager storage = new OPCStorager();
        storage.getRealTimeStoragers().add(new RedisStorager(redis.getName()));
        storage.getHistoryStoragers().add(new MongoDBStroager(mongoDS.getName()));
        OPCGroupDataCallBack callBack = new OPCGroupDataCallBack();
        String group = "line" + RUN;
        callBack.setId(group);
        OPCAlarmConfigInfo alarm = new OPCAlarmConfigInfo();
        alarm.setLevel("HIGH");
        alarm.setMessage("overheat");
        alarm.getConditions().add(condition("T1", "100"));
        alarm.getConditions().add(condition("P1", "true"));
        callBack.getAlarmConfigs().add(alarm);
        callBack.setStorager(storage);

        // T1 reaches 100 but P1 has not reported yet: history only, no alarm
        callBack.changed(item("T1"), state(new JIVariant(100)));
        // P1 true: both conditions hold, so the change of P1 raises the alarm
        callBack.changed(item("P1"), state(new JIVariant(true)));
        callBack.close();

        Jedis jedis = new Jedis("127.0.0.1", 6379);
        try {
            assertTrue(jedis.get(group + ".T1"), jedis.get(group + ".T1").contains("\"value\":\"100\""));
            assertTrue(jedis.get(group + ".P1").contains("\"value\":\"true\""));
            assertNull(jedis.get("alarm." + group + ".T1"));
            assertTrue(jedis.get("alarm." + group + ".P1").contains("overheat"));
        } finally {
            jedis.close();
        }
        MongoClient client = new MongoClient("127.0.0.1", mongoAddress.getPort());
        try {
            DB db = client.getDB(mongoDS.getDbName());
            assertEquals(2, db.getCollection(group).count());
            assertEquals("100", db.getCollection(group).findOne(new BasicDBObject("itemID", "T1")).get("value"));
            assertEquals(1, db.getCollection("ESBOPCAlarm").count());
            assertEquals("HIGH", db.getCollection("ESBOPCAlarm").findOne().get("level"));
        } finally {
            client.close();
        }
    }

    @Test
    public void convertsStringsAndFlattensArrays() throws Exception {
        OPCItemInfo text = OPCDataTypeAndValueHelper.fillOPCItemInfo(new OPCItemInfo(),
                state(new JIVariant(new JIString("run"))));
        assertEquals("String", text.getDataType());
        assertEquals("run", text.getValue());
        OPCItemInfo array = OPCDataTypeAndValueHelper.fillOPCItemInfo(new OPCItemInfo(),
                state(new JIVariant(new JIArray(new Integer[] { 1, 2, 3 }, true))));
        assertEquals("Integer[Array]", array.getDataType());
        assertEquals("1,2,3", array.getValue());
        assertEquals(192, array.getQuality());
    }

    @Test
    public void savesListsAndRemovesAnAdapter() throws Exception {
        IOPCAdapterManager manager = CommInvoker.getLocalService(IOPCAdapterManager.class);
        OPCAdapterInfo adapter = adapter("saved-" + RUN);
        manager.create(adapter);
        assertTrue(manager.exists(adapter.getAdapterID()));
        assertTrue(manager.getAllAdapter().contains(manager.getAdapterByID(adapter.getAdapterID())));
        try {
            manager.create(adapter);
            fail("a second adapter with the same id");
        } catch (ESBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("已经存在"));
        }
        adapter.getGroups().clear();
        try {
            manager.update(adapter);
            fail("an adapter without a group");
        } catch (ESBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("必须包含一个组"));
        }
        manager.delete(adapter.getAdapterID());
        assertFalse(manager.exists(adapter.getAdapterID()));
    }

    @Test
    public void aStartWithoutAnOPCServerIsReportedAndTheServiceStillStarts() throws Exception {
        IOPCAdapterManager manager = CommInvoker.getLocalService(IOPCAdapterManager.class);
        OPCAdapterInfo adapter = adapter("down-" + RUN);
        manager.create(adapter);

        // started at the boot with no adapter, and again now with one whose host has no OPC server
        assertTrue(boot.getStarted().contains(Config.getService(Service.createServiceName("OPCadapterService"))));
        OPCadapterService service = new OPCadapterService();
        service.start();
        assertEquals("Running", service.getStateString());

        try {
            manager.start(adapter.getAdapterID());
            fail("no OPC server answers on this host");
        } catch (ESBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("OPC采集器启动失败，组ID：" + adapter.getGroups().get(0).getGroupID()));
        }
        // saved as started, so it is stopped as a user would: its group never connected
        manager.stop(adapter.getAdapterID());
        assertFalse(manager.getAdapterByID(adapter.getAdapterID()).isActive());
    }

    @Test
    public void theServerStartResumesTheAdaptersSavedStartedAndLeavesTheStoppedOnes() throws Exception {
        IOPCAdapterManager manager = CommInvoker.getLocalService(IOPCAdapterManager.class);
        OPCAdapterInfo stopped = adapter("stopped-" + RUN);
        manager.create(stopped);
        OPCAdapterInfo started = adapter("started-" + RUN);
        manager.create(started);
        try {
            manager.start(started.getAdapterID());
            fail("no OPC server answers on this host");
        } catch (ESBException expected) {
            // saved as started all the same, as a server stopped while its adapters ran leaves them
        }

        // what OPCadapterService does at the server's start: the first adapter it tries fails to
        // connect, and it must be one saved as started (earlier tests and runs leave others too)
        try {
            manager.startAll();
            fail("no OPC server answers on this host");
        } catch (ESBException e) {
            assertFalse(e.getMessage(), e.getMessage().contains(stopped.getGroups().get(0).getGroupID()));
            boolean triedAStartedOne = false;
            for (OPCAdapterInfo tried : manager.getAllAdapter()) {
                triedAStartedOne |= tried.isActive() && e.getMessage().endsWith("组ID：" + tried.getGroups().get(0).getGroupID());
            }
            assertTrue(e.getMessage(), triedAStartedOne);
        }
    }

    private static OPCAdapterInfo adapter(String id) {
        OPCAdapterInfo adapter = new OPCAdapterInfo();
        adapter.setAdapterID(id);
        adapter.setAdapterAlias(id);
        // this machine runs no OPC DA server (no DCOM endpoint on port 135)
        adapter.setHost("127.0.0.1");
        adapter.setDomain("localhost");
        adapter.setUserName("opc");
        adapter.setPassWord("opc");
        adapter.setClsID("F8582CF2-88FB-11D0-B850-00C0F0104305");
        OPCGroupInfo group = new OPCGroupInfo();
        group.setGroupID("g-" + id);
        OPCItemInfo item = new OPCItemInfo();
        item.setItemID("T1");
        group.getItems().add(item);
        adapter.getGroups().add(group);
        return adapter;
    }

    private static OPCAlarmConditionInfo condition(String itemID, String value) {
        OPCAlarmConditionInfo condition = new OPCAlarmConditionInfo();
        condition.setItemID(itemID);
        condition.setValue(value);
        return condition;
    }

    /**
     * An item as its group hands it to the callback. The library makes items only inside a group
     * of a connected server, so the group here is a bare instance (its constructor needs DCOM).
     */
    private static Item item(String id) throws Exception {
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        Group group = (Group) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Group.class);
        Constructor<Item> constructor = Item.class.getDeclaredConstructor(Group.class, int.class, int.class, String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(group, 1, 1, id);
    }

    private static ItemState state(JIVariant value) {
        return new ItemState(0, value, Calendar.getInstance(), (short) 192);
    }
}
