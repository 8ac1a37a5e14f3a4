package com.fensalor.esb.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.esb.base.common.model.JVMInfo;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.connector.config.AddressInfo;
import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.constant.BusinessType;
import com.fensalor.esb.base.control.IControlManager;
import com.fensalor.esb.base.control.IFileBrowserControlManager;
import com.fensalor.esb.base.control.IMBeanControlManager;
import com.fensalor.esb.base.control.ILBControlManager;
import com.fensalor.esb.base.control.ISysInfoControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.lb.HTTPLoadBalancerInfo;
import com.fensalor.esb.base.lb.IHTTPLoadBalancerManager;
import com.fensalor.esb.base.lb.ILoadBalancerManager;
import com.fensalor.esb.base.lb.ISocketLoadBalancerManager;
import com.fensalor.esb.base.monitor.model.mbean.MBeanAttribute;
import com.fensalor.esb.base.monitor.model.mbean.MBeanModel;
import com.fensalor.esb.base.product.ClusterRole;
import com.fensalor.esb.base.udp.MessageType;
import com.fensalor.esb.base.udp.packet.DefaultPacket;
import com.fensalor.esb.base.util.net.PingUtil;
import com.fensalor.esb.control.mbean.ControlService;
import com.fensalor.esb.control.mbean.ControlServiceMBean;
import com.fensalor.esb.control.proxy.LBServerController;
import com.fensalor.esb.control.proxy.RuntimeServerController;
import com.fensalor.esb.control.status.ProxyStatus;
import com.fensalor.license.LicenseInfo;
import com.fensalor.net.Muxer;
import com.fensalor.server.Config;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The control centre as the host starts it (ControlService: its UDP server on the Muxer's port, the
 * heartbeats to the load balancer and to the runtime servers that connector.xml lists), with a runtime
 * server of its cluster started as a second process on this machine, as the host's boot starts it
 * (the stand-in of stubs/runtime), and a load balancer stood up as a peer in this one (RemotePeer).
 * <p>
 * The licence stays in force: the host's licence server refuses, so the licence allows no runtime
 * server. A runtime server that answers its heartbeat is therefore turned away and never reaches
 * RUNNING, and the jobs that need a running one (file listing, processes, reassignment of its tasks,
 * seeing it go down) end at that refusal. What does not wait on a running runtime server is tested as
 * it works. The runtime server's JVM information (IRuntimeSysInfoManager) is not read here: its
 * dispatch checks the inner user token (ESBAopListener), and that check rests on a digest whose name
 * the code hides.
 */
public class ControlCentreTest {

    private static final int RUNTIME_ID = 1;

    /** The runtime server's own state: its stand-in's MBean (stubs/runtime). */
    private static final String RUNTIME_STATE = "com.fensalor.esb.runtime:type=RuntimeServerStandIn";

    private static int runtimePort;

    private static Process runtime;

    private static RemotePeer lb;

    private static ControlService control;

    @BeforeClass
    public static void startControlCentre() throws Exception {
        runtimePort = freePort();
        runtime = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "com.fensalor.esb.runtime.RuntimeServerStandIn",
                String.valueOf(RUNTIME_ID), String.valueOf(runtimePort)).redirectErrorStream(true)
                .redirectOutput(new File("runtime-server-" + RUNTIME_ID + ".log")).start();
        await(() -> {
            assertTrue("the runtime server stand-in exited: see target/home/runtime-server-1.log", runtime.isAlive());
            return PingUtil.ping("127.0.0.1", runtimePort, 1000);
        });
        lb = new RemotePeer();
        AddressInfo lbAddress = new AddressInfo();
        lbAddress.setIp("127.0.0.1");
        lbAddress.setPort(String.valueOf(lb.getPort()));
        lb.record(ILoadBalancerManager.class, Collections.<String, Object>singletonMap("getLBAddressInfo", lbAddress));
        lb.record(IHTTPLoadBalancerManager.class, Collections.<String, Object>emptyMap());
        lb.record(ISocketLoadBalancerManager.class, Collections.<String, Object>emptyMap());
        answerLBHeartbeats(1000L);

        // the cluster as the administrator describes it in connector.xml
        Files.write(new File(Config.getFensalorHome(), "config/connector.xml").toPath(), ("<config>"
                + "<mq isLocal=\"true\"/><configuration-server isLocal=\"true\"/><control-server isLocal=\"true\"/>"
                + "<load-balancer isLocal=\"false\"><host>127.0.0.1</host><port>" + lb.getPort() + "</port></load-balancer>"
                + "<runtime-servers><main isLocal=\"false\"><id>" + RUNTIME_ID + "</id><name>rs1</name>"
                + "<host>127.0.0.1</host><port>" + runtimePort + "</port></main></runtime-servers>"
                + "</config>").getBytes(StandardCharsets.UTF_8));

        // the host's part, as the stand-in boot does it: its licence server, which refuses, and the
        // bind address of ESBBaseService (whose own start the licence check stops)
        ObjectName licence = new ObjectName(LicenseInfo.OBJECT_NAME);
        if (!Config.getMBeanServer().isRegistered(licence)) {
            Config.getMBeanServer().registerMBean(new LicenseInfo(), licence);
        }
        new ESBBaseService().setBindAddress("127.0.0.1");
        // the configuration services are not started here, so its start-with-ESB task cannot read
        // the processes (an error in the log); no test rests on it
        control = new ControlService();
        Config.addService(ControlServiceMBean.OBJECT_NAME, control);
        control.init();
        control.start();
    }

    @AfterClass
    public static void stopControlCentre() throws Exception {
        if (control != null) {
            control.stop();
        }
        if (lb != null) {
            lb.close();
        }
        runtime.destroy();
        runtime.waitFor();
    }

    @Test
    public void aListedRuntimeServerIsHeartbeatenAndTurnedAwayByTheLicenceLimit() throws Exception {
        await(() -> !"0".equals(runtimeAttribute(RUNTIME_STATE, "Heartbeats")));
        assertEquals("127.0.0.1:" + Muxer.getMuxer().getPort(), runtimeAttribute(RUNTIME_STATE, "ManagerAddress"));
        // it answered, but the licence allows no runtime server: its heartbeat stops, it stays STOPED
        Thread.sleep(3000);
        assertEquals("1", runtimeAttribute(RUNTIME_STATE, "Heartbeats"));
        assertEquals(ProxyStatus.STOPED, RuntimeServerController.INSTANCE.getProxy(RUNTIME_ID).getStatus());

        IControlManager manager = CommInvoker.getLocalService(IControlManager.class);
        assertFalse(manager.getRuntimeServerInfo(RUNTIME_ID).isConnected());
        try {
            manager.addRuntimeServer("rs2", "127.0.0.1", runtimePort + 1, false);
            fail("the licence limit let a runtime server be added");
        } catch (ESBException e) {
            assertEquals(ExceptionCode.LICENSE_ILLEGAL, e.getCode());
        }
        try {
            CommInvoker.getLocalService(IFileBrowserControlManager.class).listRoots();
            fail("files listed on a runtime server that is not connected");
        } catch (ESBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("disconnected"));
        }

        // the administrator renames it and keeps its address: its own address is no duplicate
        manager.updateRuntimeAddress(RUNTIME_ID, "rs1-renamed", "127.0.0.1", runtimePort, true);
        assertEquals("rs1-renamed", manager.getRuntimeServerInfo(RUNTIME_ID).getName());
    }

    @Test
    public void systemInformationAndMBeansAreReadFromTheRuntimeServerAndTheLoadBalancer() throws Exception {
        ISysInfoControlManager sysInfo = CommInvoker.getLocalService(ISysInfoControlManager.class);

        JVMInfo lbJVM = sysInfo.queryOthersJVMInfo(ClusterRole.LB);
        assertEquals(1, lb.count("ILoadBalancerSysInfoManager.queryJVMInfo"));
        assertTrue(lbJVM.getTotalHeapSize() > 0);
        // an unknown runtime server gives an empty answer, not an error
        assertEquals(0, sysInfo.queryRuntimeJVMInfo(99).getUpTime());

        // the runtime server's JVM, read through its proxy: the other process
        String name = runtimeAttribute("java.lang:type=Runtime", "Name");
        assertTrue(name, name.matches("\\d+@.*"));
        assertFalse(name.equals(ManagementFactory.getRuntimeMXBean().getName()));
        assertTrue(Integer.parseInt(runtimeAttribute("java.lang:type=Threading", "ThreadCount")) > 0);
    }

    @Test
    public void theLoadBalancerIsRegisteredWithAndGetsItsProxiesBackAfterARestart() throws Exception {
        await(() -> LBServerController.INSTANCE.isConnected());
        String manager = "[127.0.0.1, " + Muxer.getMuxer().getPort() + "]";
        assertEquals(manager, Arrays.toString(lb.lastArgs.get("ILoadBalancerManager.addMonitorAndSR")));
        assertEquals(manager, Arrays.toString(lb.lastArgs.get("ILoadBalancerManager.initManagerAddress")));
        Object[] runtimes = lb.lastArgs.get("ILoadBalancerManager.refreshRuntimeServerConfig");
        assertEquals(RUNTIME_ID, ((RuntimeServerAddressConfig) runtimes[0]).getId());

        ILBControlManager lbControl = CommInvoker.getLocalService(ILBControlManager.class);
        assertTrue(lbControl.getLBServerInfo().isServerConnectStatus());
        lbControl.addProxy(new HTTPLoadBalancerInfo(RUNTIME_ID, "/orders", BusinessType.PROCESS, "/rs1/orders"));
        assertEquals(1, lb.count("IHTTPLoadBalancerManager.addProxy"));

        // the load balancer goes away: a missed heartbeat (LbServerTimeout 0) marks it disconnected
        lb.heartbeat = null;
        await(() -> !LBServerController.INSTANCE.isConnected());
        assertFalse(lbControl.getLBServerInfo().isServerConnectStatus());

        // it comes back as a new start: the control centre registers again and hands back its proxies
        answerLBHeartbeats(2000L);
        await(() -> LBServerController.INSTANCE.isConnected());
        assertEquals(2, lb.count("ILoadBalancerManager.addMonitorAndSR"));
        assertEquals(2, lb.count("IHTTPLoadBalancerManager.addProxy"));
        assertEquals("[1, /orders, PROCESS, /rs1/orders]",
                Arrays.toString(lb.lastArgs.get("IHTTPLoadBalancerManager.addProxy")));

        // all proxies of the runtime server removed: after the next restart none comes back
        lbControl.removeProxy(new HTTPLoadBalancerInfo(RUNTIME_ID, null, null));
        assertEquals("[1]", Arrays.toString(lb.lastArgs.get("IHTTPLoadBalancerManager.removeProxy1")));
        lb.heartbeat = null;
        await(() -> !LBServerController.INSTANCE.isConnected());
        answerLBHeartbeats(3000L);
        await(() -> LBServerController.INSTANCE.isConnected());
        assertEquals(3, lb.count("ILoadBalancerManager.addMonitorAndSR"));
        assertEquals(2, lb.count("IHTTPLoadBalancerManager.addProxy"));
    }

    /** An attribute of an MBean of the runtime server, read as the control centre reads them. */
    private static String runtimeAttribute(String objectName, String attribute) throws ESBException {
        MBeanModel model = new MBeanModel();
        model.setObjectName(objectName);
        MBeanAttribute read = new MBeanAttribute();
        read.setName(attribute);
        model.getAttributes().add(read);
        return CommInvoker.getLocalService(IMBeanControlManager.class).getRuntimeMBeanAttributes(RUNTIME_ID, model)
                .get(0).getValue();
    }

    /** A port of this machine free for both TCP and UDP. */
    private static int freePort() throws IOException {
        InetAddress host = InetAddress.getByName("127.0.0.1");
        while (true) {
            try (DatagramSocket udp = new DatagramSocket(0, host);
                    ServerSocket tcp = new ServerSocket(udp.getLocalPort(), 50, host)) {
                return tcp.getLocalPort();
            } catch (BindException taken) {
                // another one
            }
        }
    }

    private static void answerLBHeartbeats(long startTime) {
        lb.heartbeat = request -> new DefaultPacket(MessageType.HEARTBEAT_CONTROL_TO_LB.getTypeKey()).addLong(startTime);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }
}
