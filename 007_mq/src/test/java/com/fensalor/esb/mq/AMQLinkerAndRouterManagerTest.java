/*
 * Exercises the MQ linker and routing-connector managers through their local services: each test
 * adds an object, checks that it is listed or found, removes it in finally, and then checks that
 * it is gone.
 */
package com.fensalor.esb.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.mq.IAMQLinkerManager;
import com.fensalor.esb.base.mq.IAMQRouterManager;
import com.fensalor.esb.base.mq.model.LinkerInfo;
import com.fensalor.mq.config.linker.LinkerType;
import com.fensalor.mq.routing.RoutingConnectorConfig;

import org.junit.BeforeClass;
import org.junit.Test;

public class AMQLinkerAndRouterManagerTest {

    @BeforeClass
    public static void startMQ() throws Exception {
        MQTestServer.start();
    }

    @Test
    public void aLinkerIsAddedStartedAndRemoved() throws Exception {
        IAMQLinkerManager linkers = CommInvoker.getLocalService(IAMQLinkerManager.class);
        LinkerInfo info = new LinkerInfo();
        info.setLinkerName("test.link");
        info.setTargetRouter("router2");
        info.setTargetIP("127.0.0.1");
        info.setTargetPort(7001);
        // The linker type given here has to match the type used in the listing below, or the new
        // linker is not among the results.
        linkers.addLinker(LinkerType.LinkActivator, info);
        try {
            linkers.startLinker("test.link");
            LinkerInfo listed = null;
            // Only the first page of ten LinkActivator linkers is searched, and the last entry
            // with the name wins.
            for (LinkerInfo each : linkers.getLinkerList(LinkerType.LinkActivator, 0, 10).getResult()) {
                if (each.getLinkerName().equals("test.link")) {
                    listed = each;
                }
            }
            assertNotNull("the new linker is listed", listed);
            assertTrue(listed.isRunning());
            assertEquals(7001, listed.getTargetPort());
        } finally {
            // Removal goes by name alone, with no linker type, and isLinkerExists afterwards must
            // report false.
            linkers.deleteLinker("test.link");
        }
        assertFalse(linkers.isLinkerExists("test.link"));
    }

    @Test
    public void aRouteIsAddedAndRemoved() throws Exception {
        IAMQRouterManager routers = CommInvoker.getLocalService(IAMQRouterManager.class);
        routers.addRoutingConnector(new RoutingConnectorConfig("Domain_router2"));
        try {
            assertNotNull(routers.findRoutingConnector("Domain_router2"));
            // Taking element 0 assumes Domain_router2 is the first connector returned, so no other
            // routing connector may exist when this runs.
            assertEquals("Domain_router2", routers.getAllRoutingConnector().get(0).getName());
        } finally {
            routers.removeRoutingConnnector("Domain_router2");
        }
        // Once the connector is removed, the lookup by the same name must give null.
        assertNull(routers.findRoutingConnector("Domain_router2"));
    }
}
