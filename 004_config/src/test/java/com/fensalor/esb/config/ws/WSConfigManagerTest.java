/*
 * Exercises the web service configuration through IWSConfigManager, with WSConfigService and the
 * EventManager started once for the whole class. One test takes the service ws_orders through
 * create, a stored WSDL digest, an update that adds a version, and an approval and an unregister
 * event. Those events change the register state asynchronously, so awaitState polls for it, and
 * the service is then deleted. The other test writes a service's resource and XML straight into
 * the category and deletes it through the manager. setUp first removes any ws_orders resource
 * still on disk, so create does not meet an existing one.
 */
package com.fensalor.esb.config.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.resource.ws.IWSConfigManager;
import com.fensalor.esb.base.resource.ws.model.WSProcessInfo;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo.RegisterState;
import com.fensalor.esb.base.sr.event.register.ServiceApprovedEvent;
import com.fensalor.esb.base.sr.event.register.ServiceUnregisterEvent;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.ws.mbean.WSConfigService;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Web services as the console publishes them: IWSConfigManager keeps the configuration, its versions
 * and its state (registration in the service registry, the WSDL's digest), and WSConfigService, started
 * as the boot starts it, follows the registry's approval and unregister events.
 */
public class WSConfigManagerTest {

    private static IWSConfigManager manager;

    @BeforeClass
    public static void setUp() throws Exception {
        ConfigTestEnv.start();
        manager = CommInvoker.getLocalService(IWSConfigManager.class);
        // what a run that failed half way left in the home folder
        ResourceInfo leftover = Category.getResourceInfo(CategoryType.WS, "ws_orders");
        // getResourceInfo gives null when no ws_orders resource is on disk.
        if (leftover != null) {
            leftover.delete();
        }
        // This is the service that follows the approval and unregister events; the first test
        // waits for its state changes.
        new WSConfigService().start();
        EventManager.start();
    }

    @AfterClass
    public static void stopEvents() {
        EventManager.stop();
    }

    @Test
    public void aPublishedServiceKeepsItsConfigurationStateAndVersionsUntilDeleted() throws Exception {
        ConfigTestEnv.start();
        // The root category, path "", under which both test services are filed.
        CategoryInfo root = Category.getCategoryInfo(CategoryType.WS, "");
        // the console files each service under its type, by which it is read back
        Map<String, String> type = Collections.singletonMap("service_type", "PROCESS");
        manager.create(service("OrderService"), root, "first", false, type);

        assertTrue(manager.exists("ws_orders"));
        assertEquals("OrderService", manager.getInfo("ws_orders").getServiceName());
        // Only ws_orders sits in the root category at this point; the second test deletes its own
        // service before it ends.
        assertEquals(1, manager.getInfosByCategory("").size());
        // A newly created service starts as UNREGISTER until an approval event arrives.
        assertEquals(RegisterState.UNREGISTER, manager.getWSStateInfo("ws_orders").getRegisterState());

        // The digest is stored as given and read back through the state info.
        manager.updateWSDLMD5Code("ws_orders", new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, manager.getWSStateInfo("ws_orders").getWsdlMD5Code());

        // After one update there are two versions, and version 1 still holds the first service
        // name.
        manager.update(service("OrderService2"), true, "second", false, type);
        assertEquals("OrderService2", manager.getInfo("ws_orders").getServiceName());
        assertEquals(2, manager.getHistoryInfos("ws_orders").size());
        assertEquals("OrderService", manager.getInfo("ws_orders", 1).getServiceName());

        ServiceApprovedEvent approved = new ServiceApprovedEvent();
        approved.setServiceId("ws_orders");
        // Handled asynchronously, so the state is polled rather than read at once.
        EventManager.addEvent(approved);
        awaitState(RegisterState.REGISTERED);
        ServiceUnregisterEvent unregistered = new ServiceUnregisterEvent();
        unregistered.setServiceId("ws_orders");
        EventManager.addEvent(unregistered);
        awaitState(RegisterState.UNREGISTER);

        // Deleting also removes the service from its category listing.
        manager.delete("ws_orders");
        assertFalse(manager.exists("ws_orders"));
        assertTrue(manager.getInfosByCategory("").isEmpty());
    }

    @Test
    public void aServiceNotYetReadSinceTheStartCanBeDeleted() throws Exception {
        // a service an earlier run left in the home folder, which this run has not read yet
        WSProcessInfo stored = service("StoredService");
        // A separate ID, so this service never collides with ws_orders.
        stored.setId("ws_t3_stored");
        // The resource is made through the category directly, bypassing the manager, and the XML
        // is written into its directory as <id>.xml.
        ResourceInfo resource = CategoryConfigService.INSTANCE.getCategory(CategoryType.WS).createResourceInfo(
                "ws_t3_stored", "stored", Collections.singletonMap("service_type", "PROCESS"));
        JAXBUtil.marshToXmlBinding(WSProcessInfo.class, stored, new File(resource.getResourceDirectory(), "ws_t3_stored.xml"));

        // Deletion must succeed although the manager has not loaded this service.
        manager.delete("ws_t3_stored");
        assertFalse(manager.exists("ws_t3_stored"));
    }

    /**
     * Polls ws_orders up to 100 times, 100 ms apart, about 10 s in all; the final assert reports
     * the last state seen when it timed out.
     */
    private static void awaitState(RegisterState expected) throws Exception {
        for (int i = 0; i < 100 && manager.getWSStateInfo("ws_orders").getRegisterState() != expected; i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, manager.getWSStateInfo("ws_orders").getRegisterState());
    }

    private static WSProcessInfo service(String serviceName) {
        WSProcessInfo info = new WSProcessInfo();
        info.setId("ws_orders");
        info.setName("orders");
        info.setCategoryPath("");
        info.setServiceName(serviceName);
        info.getWsDescription().setAddress("http://127.0.0.1/ws/" + serviceName);
        return info;
    }
}
