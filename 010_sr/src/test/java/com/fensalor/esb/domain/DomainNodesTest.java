package com.fensalor.esb.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.domain.IDomainModifyManager;
import com.fensalor.esb.base.domain.helper.DomainHelper;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.NodeState;
import com.fensalor.esb.base.domain.model.ServerInfo;
import com.fensalor.esb.base.domain.model.delta.DeltaMessage;
import com.fensalor.esb.base.domain.model.delta.DomainDeltaMessage;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.AMQMessageHandler;
import com.fensalor.esb.base.mq.IAMQMessageManager;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.domain.handler.MessageFactory;
import com.fensalor.mq.routing.RoutingConnectorConfig;
import com.fensalor.mq.server.MQServer;
import com.fensalor.server.Boot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.jms.Connection;
import javax.jms.QueueBrowser;
import javax.jms.Session;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two nodes of one domain, each a boot of this server over its own home folder: node 1 boots in
 * this JVM (router1), node 2 in a second JVM (router2, its own Muxer port). They start as a
 * parent domain and its child, the tree that adding node 2 to node 1 leaves (DomainModifyManager.
 * addDomain itself logs in on the other node, which the blank digest name of MD5Util refuses).
 * Node 1 links its router to node 2's (DomainConnectorHelper, as addDomain does); the domain
 * messages then travel between the nodes' ESBDomainQueue queues.
 */
public class DomainNodesTest {

    private static final String DOMAIN_1 = "aesb-domain-1";
    private static final String NODE_1 = "aesb-node-1";
    private static final String DOMAIN_2 = "aesb-domain-2";
    private static final String NODE_2 = "aesb-node-2";

    private static Boot boot;

    private static Process node2;

    private static File home2;

    @BeforeClass
    public static void startTwoNodes() throws Exception {
        File home1 = new File(System.getProperty("com.fensalor.home"));
        home2 = new File(home1.getParentFile(), "home-node2");
        copy(home1.toPath(), home2.toPath());
        PrintWriter config = new PrintWriter(new FileWriter(new File(home2, "config/domain_node.xml")));
        config.println("<domainConfig><configMap>");
        config.println("<item><key>nodeId</key><value>" + NODE_2 + "</value></item>");
        config.println("<item><key>nodeName</key><value>AESB_Node_2</value></item>");
        config.println("<item><key>domainName</key><value>AESB_Domain_2</value></item>");
        config.println("<item><key>center</key><value>true</value></item>");
        config.println("<item><key>manageByParent</key><value>true</value></item>");
        config.println("</configMap></domainConfig>");
        config.close();
        JAXBUtil.marshToXmlBinding(DomainInfo.class, tree(0), new File(home2, "config/domain.xml"));

        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        command.add("-Dcom.fensalor.home=" + home2);
        command.add("-Dcom.fensalor.esb.home=" + home2);
        command.add("-Dcom.fensalor.mux.port=0");
        command.add("-Dcom.fensalor.mq.router=router2");
        command.add("-Djava.naming.factory.initial=com.fensalor.naming.jndi.CNContextFactory");
        command.add(Boot.class.getName());
        ProcessBuilder builder = new ProcessBuilder(command).directory(home2).redirectErrorStream(true);
        node2 = builder.start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(node2.getInputStream(), "UTF-8"));
        final PrintWriter log = new PrintWriter(new FileWriter(new File(home1.getParentFile(), "node2.log")), true);
        String line;
        int port2 = -1;
        while (port2 < 0 && (line = out.readLine()) != null) {
            log.println(line);
            if (line.startsWith("Server started")) {
                port2 = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1).trim());
            }
        }
        assertTrue("node 2 did not start, see node2.log", port2 > 0);
        Thread drain = new Thread() {
            public void run() {
                try {
                    String rest;
                    while ((rest = out.readLine()) != null) {
                        log.println(rest);
                    }
                } catch (Exception ignored) {
                    // node 2 stopped
                }
            }
        };
        drain.setDaemon(true);
        drain.start();

        JAXBUtil.marshToXmlBinding(DomainInfo.class, tree(port2), new File(home1, "config/domain.xml"));
        // the routing connector that node 1 made to node 2 (DomainConnectorHelper), which the MQ
        // server keeps across restarts: without it node 1's start drops node 2 from its tree
        MQServer.getInstance().getRoutingManager().createRoutingConnector(new RoutingConnectorConfig(
                DomainConnectorHelper.CONNECTOR_PREFIX + "router2", "127.0.0.1", port2));
        boot = new Boot();
        boot.start(home1);
        assertNotNull("DomainService started", DomainService.getInstance());
        assertNotNull(DomainOperator.findNodeByNodeId(NODE_2));
        waitFor("the routers linked", new Callable<Boolean>() {
            public Boolean call() {
                return MQServer.getInstance().getRoutingManager().getConnection("router2") != null;
            }
        });
    }

    @AfterClass
    public static void stopTwoNodes() throws Exception {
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
        manager.editNodeName("AESB_Node_1_renamed");
        waitFor("node 2 sees the new name", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "AESB_Node_1_renamed".equals(treeOfNode2().getServerInfo().getName());
            }
        });
    }

    @Test
    public void aNodeAddedOnOneNodeIsSeenOnTheOther() throws Exception {
        final DomainInfo child = domain("aesb-domain-3", "aesb-node-3", "router3", 1);
        // what addDomain broadcasts once the new child has accepted its parent
        handleOnNode1(MessageFactory.addDomainMessByFather(DomainService.getInstance().getLocalDomainInfo(), child));
        assertNotNull(DomainOperator.findDomainByDomainId(child.getId()));
        waitFor("node 2 sees the added node", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                DomainInfo seen = DomainHelper.findDomainByDomainId(treeOfNode2(), child.getId());
                return seen != null && DOMAIN_1.equals(seen.getParentDomainId());
            }
        });
    }

    @Test
    public void aDeltaMessageMakesTheRoundTripThroughTheDomainQueue() throws Exception {
        DomainInfo local = DomainService.getInstance().getLocalDomainInfo();
        DomainInfo child = domain("aesb-domain-4", "aesb-node-4", "router4", 1);
        DeltaMessage add = MessageFactory.addDomainMessByFather(local, child);
        assertEquals(DOMAIN_1, ((DomainDeltaMessage) add).getParentId());
        assertEquals("router4", add.getRouteNames().get(0));
        // sent as an ObjectMessage to this node's own router, received from ESBDomainQueue, handled
        DomainService.getInstance().getAMQMessageManager().sendMessage(add, MQUtil.getRouterName());
        waitFor("the added child in the tree", new Callable<Boolean>() {
            public Boolean call() {
                return DomainOperator.findDomainByDomainId("aesb-domain-4") != null;
            }
        });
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
        final AtomicInteger deliveries = new AtomicInteger();
        IAMQMessageManager manager = DomainService.getInstance().getAMQMessageManager();
        manager.registerBeforeHandler(new AMQMessageHandler() {
            public void handle(Object obj) throws ESBException {
                if (obj instanceof DomainDeltaMessage && DOMAIN_2.equals(((DomainDeltaMessage) obj).getId())) {
                    deliveries.incrementAndGet();
                }
            }
        });
        manager.sendMessage(failing, MQUtil.getRouterName());
        // DefaultMessageErrorHandler has it delivered again three times, then drops it
        waitFor("four deliveries", new Callable<Boolean>() {
            public Boolean call() {
                return deliveries.get() == 4;
            }
        });
        waitFor("the failed message dropped", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return pending("ESBDomainQueue") == 0;
            }
        });
        assertEquals(4, deliveries.get());
    }

    /** The tree both nodes start with: node 1's domain and node 2's as its child. */
    private static DomainInfo tree(int port2) {
        DomainInfo root = domain(DOMAIN_1, NODE_1, "router1", 0);
        root.setName("AESB_Domain");
        root.getServerInfo().setName("AESB_Node");
        DomainInfo child = domain(DOMAIN_2, NODE_2, "router2", port2);
        child.setName("AESB_Domain_2");
        child.getServerInfo().setName("AESB_Node_2");
        root.addChildDomain(child);
        return root;
    }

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

    private static void handleOnNode1(Object message) throws ESBException {
        DomainService.getInstance().getAMQMessageManager().handle(message);
    }

    /** Node 2's tree as node 2 last wrote it. */
    private static DomainInfo treeOfNode2() throws Exception {
        return JAXBUtil.unmarshToObjBinding(DomainInfo.class, new File(home2, "config/domain.xml"));
    }

    private static int pending(String queue) throws Exception {
        Connection connection = MQUtil.createConnection();
        try {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            QueueBrowser browser = session.createBrowser(session.createQueue(queue));
            int count = 0;
            for (java.util.Enumeration<?> e = browser.getEnumeration(); e.hasMoreElements(); e.nextElement()) {
                count++;
            }
            return count;
        } finally {
            connection.close();
        }
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(200);
        }
    }

    private static void copy(final Path from, final Path to) throws Exception {
        Stream<Path> paths = Files.walk(from);
        try {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } finally {
            paths.close();
        }
    }
}
