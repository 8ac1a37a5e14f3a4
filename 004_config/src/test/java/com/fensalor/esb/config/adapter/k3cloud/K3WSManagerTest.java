/*
 * Starts the shared configuration environment and a K3CloudServer, then gets IK3WSManager through
 * CommInvoker; both are shared by the two tests. Any "k3_erp" adapter already saved is deleted
 * first, because saved adapters outlive a run. The first test saves an adapter aimed at the
 * server's port and reads accounts, an account version, the service-category tree and the
 * services. It then shows that services are refused under an account version lower than the one
 * read, and deletes the adapter. The second test never saves its adapter and shows that services
 * are refused for an account whose version was never read.
 */
package com.fensalor.esb.config.adapter.k3cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.adapter.k3cloud.IK3WSManager;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3AccountInfo;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3AdapterInfo;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3ServiceCategoryInfo;
import com.fensalor.esb.base.resource.adapter.k3cloud.model.K3ServiceDescriptionInfo;
import com.fensalor.esb.config.ConfigTestEnv;

import java.util.List;
import java.util.Map;

import k3cloud.K3CloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The K3 Cloud adapter as the console configures it: IK3WSManager keeps the adapter, and asks the
 * K3 Cloud server (the stand-in of stubs, set up by config/k3cloud-adapter-config.xml) for its
 * accounts, an account's version, the service categories and the services of a category.
 */
public class K3WSManagerTest {

    private static K3CloudServer k3;

    private static IK3WSManager manager;

    @BeforeClass
    public static void setUp() throws Exception {
        ConfigTestEnv.start();
        // The server is built with 0, and each adapter takes its port from k3.getPort(), so the
        // tests never name a port number themselves.
        k3 = new K3CloudServer(0);
        manager = CommInvoker.getLocalService(IK3WSManager.class);
        // Without this delete, the create in the first test would meet the id left by an earlier
        // run.
        if (manager.exists("k3_erp")) {
            manager.delete("k3_erp");
        }
    }

    @AfterClass
    public static void tearDown() {
        k3.stop();
    }

    @Test
    public void theAdapterReadsAccountsAndServiceDescriptionsFromK3Cloud() throws Exception {
        K3AdapterInfo adapter = new K3AdapterInfo();
        adapter.setId("k3_erp");
        adapter.setName("ERP");
        adapter.setCategoryPath("");
        adapter.setIp("127.0.0.1");
        adapter.setPort(k3.getPort());
        // The empty path names the root of the ADAPTER category tree, matching the adapter's own
        // empty category path.
        manager.create(adapter, Category.getCategoryInfo(CategoryType.ADAPTER, ""));
        assertEquals(k3.getPort(), manager.getInfo("k3_erp").getPort());

        List<K3AccountInfo> accounts = manager.getAccountList(adapter);
        assertEquals(2, accounts.size());

        adapter.setAccountId("a1");
        // Account a1 reports version "7". Setting that same version on the adapter is what lets
        // the tree and services calls below succeed.
        assertEquals("7", manager.getAccountVersion(adapter));
        adapter.setAccountVersion("7");

        K3ServiceCategoryInfo tree = manager.getServiceCatagoriesTree(adapter);
        // The tree's root holds the categories. Its first child, named Sales, has the id "sales"
        // that the services call below takes.
        assertEquals(2, tree.getChildren().size());
        assertEquals("Sales", tree.getChildren().get(0).getCategoryName());

        Map<String, List<K3ServiceDescriptionInfo>> sales = manager.getServicesByCategory(adapter, "sales");
        // The map is keyed by service group, here Query and Save. Save holds one service, and
        // getAllServices counts three across every category.
        assertEquals(2, sales.size());
        assertEquals("sales", sales.get("Query").get(0).getCategroyId());
        assertEquals(1, sales.get("Save").size());
        assertEquals(3, manager.getAllServices(adapter).size());

        // services asked for under an account version older than the one the tree was read at
        adapter.setAccountVersion("6");
        try {
            manager.getServicesByCategory(adapter, "sales");
            fail("the account version has moved on");
        } catch (ESBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("刷新"));
        }

        manager.delete("k3_erp");
        assertTrue(!manager.exists("k3_erp"));
    }

    @Test
    public void servicesOfAnAccountWhoseVersionWasNeverReadAskForARefresh() throws Exception {
        // This adapter is never created through the manager; the manager queries the server from
        // the adapter object alone.
        K3AdapterInfo adapter = new K3AdapterInfo();
        adapter.setId("k3_t3");
        adapter.setIp("127.0.0.1");
        adapter.setPort(k3.getPort());
        assertEquals(2, manager.getAccountList(adapter).size());

        // a2 is one of the two accounts listed, but getAccountVersion is never called for it. The
        // "7" set by hand must therefore be refused.
        adapter.setAccountId("a2");
        adapter.setAccountVersion("7");
        try {
            manager.getServicesByCategory(adapter, "sales");
            fail("services were listed for an account version never read");
        } catch (ESBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("刷新"));
        }
    }
}
