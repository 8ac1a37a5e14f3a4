/*
 * Runs two server nodes and checks that domain changes pass between them. Node 2 is a separate JVM
 * booted from a copied home, with domain_node.xml and domain.xml rewritten before it starts. Node
 * 1 boots in this JVM after node 2 is running, because its setup immediately calls addDomain
 * against node 2 and then polls until a router connection named router2 exists. The tests share
 * that static setup and judge node 2's view by reading node 2's domain.xml from disk. A polling
 * helper with a 60-second deadline absorbs the asynchronous spread of each change.
 */
package com.fensalor.esb.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.communication.CommClient;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.socket.client.CommSocketClient;
import com.fensalor.esb.base.communication.socket.server.CommSocketServerManager;
import com.fensalor.esb.base.domain.IDomainManager;
import com.fensalor.esb.base.domain.IDomainModifyManager;
import com.fensalor.esb.base.domain.helper.DomainHelper;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.NodeState;
import com.fensalor.esb.base.domain.model.ServerInfo;
import com.fensalor.esb.base.domain.model.delta.DeltaMessage;
import com.fensalor.esb.base.domain.model.delta.DomainDeltaMessage;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.AMQMessageHandler;
import com.fensalor.esb.base.mq.AMQMessageManagerFactory;
import com.fensalor.esb.base.mq.IAMQMessageManager;
import com.fensalor.esb.base.usermanager.IUserLoginManager;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.domain.handler.MessageFactory;
import com.fensalor.esb.sr.Homes;
import com.fensalor.mq.server.MQServer;
import com.fensalor.net.Muxer;
import com.fensalor.server.Boot;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.Connection;
import javax.jms.QueueBrowser;
import javax.jms.Session;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two nodes, each a boot of this server over its own home folder: node 1 boots in this JVM
 * (router1), node 2 in a second JVM (router2, its own Muxer port, its remote-call protocol opened
 * behind the licence check as a test may). Each starts as a domain of its own; node 1 then adds
 * node 2 as its child domain as a console does (DomainModifyManager.addDomain, which logs in on
 * node 2 as the shipped user admin and links node 1's router to node 2's). The domain messages then
 * travel between the nodes' ESBDomainQueue queues.
 */
public class DomainNodesTest {

    private static final String DOMAIN_1 = "aesb-domain-1";
    private static final String NODE_1 = "aesb-node-1";
    private static final String DOMAIN_2 = "aesb-domain-2";
    private static final String NODE_2 = "aesb-node-2";

    /**
     * Node 1's boot in this JVM; it stays null if setup fails before the boot.
     */
    private static Boot boot;

    private static Process node2;

    /**
     * Node 2's home folder, kept so that treeOfNode2 can read the domain.xml written there.
     */
    private static File home2;

    /**
     * Used both as node 2's Muxer port and as the port recorded in its domain.xml.
     */
    private static int port2;

    /**
     * The DomainInfo that node 1's addDomain returned for node 2, checked later by a test.
     */
    private static DomainInfo added;

    @BeforeClass
    public static void startTwoNodes() throws Exception {
        File home1 = new File(System.getProperty("com.fensalor.home"));
        home2 = new File(home1.getParentFile(), "home-node2");
        Homes.copy(home1.toPath(), home2.toPath());
        // Overwrites the copied node config, so node 2 gets its own node id instead of the one it
        // would inherit from node 1's home.
        PrintWriter config = new PrintWriter(new FileWriter(new File(home2, "config/domain_node.xml")));
        config.println("<domainConfig><configMap>");
        config.println("<item><key>nodeId</key><value>" + NODE_2 + "</value></item>");
        config.println("<item><key>nodeName</key><value>AESB_Node_2</value></item>");
        config.println("<item><key>domainName</key><value>AESB_Domain_2</value></item>");
        config.println("<item><key>center</key><value>true</value></item>");
        config.println("<item><key>manageByParent</key><value>true</value></item>");
        config.println("</configMap></domainConfig>");
        config.close();
        port2 = Homes.freePort();
        JAXBUtil.marshToXmlBinding(DomainInfo.class, domain(DOMAIN_2, NODE_2, "router2", port2), new File(home2, "config/domain.xml"));

        // Returns only after node 2 prints its start line, so addDomain below has a running node
        // to reach.
        node2 = Homes.start(home2, port2, "router2", new File(home1.getParentFile(), "node2.log"));

        JAXBUtil.marshToXmlBinding(DomainInfo.class, domain(DOMAIN_1, NODE_1, "router1", 0), new File(home1, "config/domain.xml"));
        boot = new Boot();
        boot.start(home1);
        assertNotNull("DomainService started", DomainService.getInstance());
        added = CommInvoker.getLocalService(IDomainModifyManager.class).addDomain("127.0.0.1", port2, "admin", "admin");
        // addDomain can return before the routers are linked, so the setup polls until node 1's
        // routing manager has a connection for router2.
        waitFor("the routers linked", new Callable<Boolean>() {
            public Boolean call() {
                return MQServer.getInstance().getRoutingManager().getConnection("router2") != null;
            }
        });
    }

    @AfterClass
    public static void stopTwoNodes() throws Exception {
        // The null checks let cleanup run even when setup failed partway.
        if (node2 != null) {
            node2.destroy();
            node2.waitFor();
        }
        if (boot != null) {
            boot.stop();
        }
    }

    @Test
    public void aNodeRenamedOnOneNodeIsSeenOnTheOther() throws Exception {
        IDomainModifyManager manager = CommInvoker.getLocalService(IDomainModifyManager.class);
        // The rename is made on node 1; the test passes once node 2 has written the new name into
        // its own domain.xml.
        manager.editNodeName("AESB_Node_1_renamed");
        waitFor("node 2 sees the new name", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "AESB_Node_1_renamed".equals(treeOfNode2().getServerInfo().getName());
            }
        });
    }

    @Test
    public void aNodeAddedOnOneNodeIsSeenOnTheOther() throws Exception {
        assertEquals(DOMAIN_2, added.getId());
        // In node 1's own tree, node 2's domain must now have DOMAIN_1 as its parent.
        assertEquals(DOMAIN_1, DomainOperator.findDomainByDomainId(DOMAIN_2).getParentDomainId());
        waitFor("node 2 sees its parent", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Node 2's file is read again on each poll; a read that throws while node 2 is
                // rewriting the file counts as not yet.
                DomainInfo seen = DomainHelper.findDomainByDomainId(treeOfNode2(), DOMAIN_2);
                return seen != null && DOMAIN_1.equals(seen.getParentDomainId());
            }
        });
        // the login on node 2 comes first: a wrong password adds nothing
        try {
            CommInvoker.getLocalService(IDomainModifyManager.class).addDomain("127.0.0.1", port2, "admin", "wrong");
            fail("a node was added with a wrong password");
        } catch (ESBException expected) {
            // The expected error text is the one from the refused login on node 2.
            assertTrue(expected.getMessage(), expected.getMessage().contains("错误的用户名或密码"));
        }
        // node 2 is a server: as an agent it is refused by its type
        try {
            CommInvoker.getLocalService(IDomainModifyManager.class).addAgent("127.0.0.1", port2, "admin", "admin");
            fail("a server node was added as an agent");
        } catch (ESBException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("节点类型不为Agent"));
        }
    }

    @Test
    public void aConsoleOnNode1CallsAManagerOfNode2ByItsRoute() throws Exception {
        // behind the licence check, as a test may: node 1's remote-call protocol
        CommSocketServerManager.start();
        // This JVM's Muxer port, so the console talks to node 1.
        CommClient console = CommSocketClient.getCommClient("127.0.0.1", Muxer.getMuxer().getPort());
        try {
            console.setUserToken(console.getProxy(IUserLoginManager.class).login("admin", "admin"));
            assertEquals(NODE_1, console.getProxy(IDomainManager.class).getLocalNodeInfo().getId());
            // Naming the route router2 makes node 2 answer, so the id returned is NODE_2 rather
            // than NODE_1.
            assertEquals(NODE_2, console.getProxy("router2", IDomainManager.class).getLocalNodeInfo().getId());
        } finally {
            console.close();
        }
    }

    @Test
    public void aDeltaMessageMakesTheRoundTripThroughTheDomainQueue() throws Exception {
        DomainInfo local = DomainService.getInstance().getLocalDomainInfo();
        // A child that exists only inside the message; no node 4 runs.
        DomainInfo child = domain("aesb-domain-4", "aesb-node-4", "router4", 1);
        DeltaMessage add = MessageFactory.addDomainMessByFather(local, child);
        assertEquals(DOMAIN_1, ((DomainDeltaMessage) add).getParentId());
        // The message's first route name is the child's router, router4.
        assertEquals("router4", add.getRouteNames().get(0));
        // sent as an ObjectMessage to this node's own router, received from ESBDomainQueue, handled
        DomainService.getInstance().getAMQMessageManager().sendMessage(add, MQUtil.getRouterName());
        waitFor("the added child in the tree", new Callable<Boolean>() {
            public Boolean call() {
                return DomainOperator.findDomainByDomainId("aesb-domain-4") != null;
            }
        });
        // The matching delete message for the same parent and child undoes the add; the wait below
        // confirms the child is gone from node 1's tree.
        DomainService.getInstance().getAMQMessageManager().sendMessage(
                MessageFactory.delDomainMessByFather(local, child), MQUtil.getRouterName());
        waitFor("the child removed again", new Callable<Boolean>() {
            public Boolean call() {
                return DomainOperator.findDomainByDomainId("aesb-domain-4") == null;
            }
        });
    }

    @Test
    public void aMessageThatFailsGoesToTheErrorHandler() throws Exception {
        // node 2's domain is already a child: adding it again fails in DeltaMessageHandler
        DomainInfo again = domain(DOMAIN_2, NODE_2, "router2", 1);
        final DeltaMessage failing = MessageFactory.addDomainMessByFather(DomainService.getInstance().getLocalDomainInfo(), again);
        // Atomic because the handler runs on the message manager's thread while the test thread
        // reads the count.
        final AtomicInteger deliveries = new AtomicInteger();
        IAMQMessageManager manager = DomainService.getInstance().getAMQMessageManager();
        manager.registerBeforeHandler(new AMQMessageHandler() {
            public void handle(Object obj) throws ESBException {
                // Only domain delta messages for DOMAIN_2 are counted, so other domain traffic on
                // the queue does not change the total.
                if (obj instanceof DomainDeltaMessage && DOMAIN_2.equals(((DomainDeltaMessage) obj).getId())) {
                    deliveries.incrementAndGet();
                }
            }
        });
        manager.sendMessage(failing, MQUtil.getRouterName());
        // DefaultMessageErrorHandler has it delivered again three times, then drops it
        waitFor("four deliveries", new Callable<Boolean>() {
            public Boolean call() {
                // Four deliveries means the first delivery plus three redeliveries.
                return deliveries.get() == 4;
            }
        });
        waitFor("the failed message dropped", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The queue is browsed until empty, which shows the message was dropped rather
                // than left pending.
                return pending("ESBDomainQueue") == 0;
            }
        });
        // Checked again after the queue drained, so a fifth delivery arriving during the wait
        // would fail here.
        assertEquals(4, deliveries.get());
    }

    @Test
    public void aByteMessageArrivesAsSentAlsoAfterTheManagerIsRestarted() throws Exception {
        // A copy-on-write list, because the handler thread adds entries while the test thread
        // reads them.
        final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
        // A separate queue with its own manager, so this test does not touch the domain service's
        // manager.
        IAMQMessageManager manager = AMQMessageManagerFactory.createManager("aesb-test-bytes-queue");
        manager.registerHandler(new AMQMessageHandler() {
            public void handle(byte[] bytes) {
                received.add(bytes);
            }
        });
        manager.start();
        try {
            manager.sendMessage(new byte[] {1, 2, 3}, MQUtil.getRouterName());
            waitFor("the bytes", new Callable<Boolean>() {
                public Boolean call() {
                    return received.size() == 1;
                }
            });
            assertArrayEquals(new byte[] {1, 2, 3}, received.get(0));
            // stopped and started again, as DomainService does with its cached manager
            manager.stop();
            manager.start();
            manager.sendMessage(new byte[] {4, 5}, MQUtil.getRouterName());
            waitFor("the bytes after the restart", new Callable<Boolean>() {
                public Boolean call() {
                    return received.size() == 2;
                }
            });
            assertArrayEquals(new byte[] {4, 5}, received.get(1));
            // sent while stopped: the sender still waiting for a message takes it and fails on
            // its closed session
            manager.stop();
            manager.sendMessage(new byte[] {6}, MQUtil.getRouterName());
            // Keeps the manager stopped for a second after the send, so the message is sent while
            // no consumer is running.
            Thread.sleep(1000);
            manager.start();
            waitFor("the bytes sent while stopped", new Callable<Boolean>() {
                public Boolean call() {
                    return received.size() == 3;
                }
            });
            // The message sent while the manager was stopped still arrives, as the third one, once
            // the manager starts again.
            assertArrayEquals(new byte[] {6}, received.get(2));
        } finally {
            // Stopped in finally so that a timed-out wait does not leave the consumer running.
            manager.stop();
        }
    }

    /**
     * Builds a one-server domain in which the domain id is also its name, and the node id is also
     * the server's name; the server is marked RUNNING and center.
     */
    private static DomainInfo domain(String id, String nodeId, String router, int port) {
        ServerInfo server = new ServerInfo();
        server.setId(nodeId);
        server.setName(nodeId);
        server.setIp("127.0.0.1");
        server.setPort(port);
        server.setRouterName(router);
        server.setState(NodeState.RUNNING);
        server.setCenter(true);
        DomainInfo domain = new DomainInfo();
        domain.setId(id);
        domain.setName(id);
        domain.setServerInfo(server);
        return domain;
    }

    /** Node 2's tree as node 2 last wrote it. */
    private static DomainInfo treeOfNode2() throws Exception {
        return JAXBUtil.unmarshToObjBinding(DomainInfo.class, new File(home2, "config/domain.xml"));
    }

    /**
     * Counts messages with a QueueBrowser on a new connection; browsing does not consume them.
     */
    private static int pending(String queue) throws Exception {
        Connection connection = MQUtil.createConnection();
        try {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            QueueBrowser browser = session.createBrowser(session.createQueue(queue));
            int count = 0;
            // nextElement sits in the update part of the loop, so each element is counted exactly
            // once.
            for (java.util.Enumeration<?> e = browser.getEnumeration(); e.hasMoreElements(); e.nextElement()) {
                count++;
            }
            return count;
        } finally {
            // Closing the connection also closes the session and browser made from it.
            connection.close();
        }
    }

    /** Waits for the condition; a condition that throws (node 2 rewriting its domain.xml) is asked again. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // With a 60-second deadline and a 200 ms pause between polls, a condition is asked about
        // 300 times before the wait fails.
        long end = System.currentTimeMillis() + 60000;
        while (!holds(condition)) {
            // The deadline is checked only after a failed poll, so a condition that holds on the
            // last try still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(200);
        }
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            // Any exception from the condition counts as not yet holding, so the wait simply asks
            // again.
            return false;
        }
    }
}
