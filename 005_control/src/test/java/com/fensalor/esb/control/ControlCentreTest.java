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
import com.fensalor.esb.control.mbean.ControlService;
import com.fensalor.esb.control.mbean.ControlServiceMBean;
import com.fensalor.esb.control.proxy.LBServerController;
import com.fensalor.esb.control.proxy.RuntimeServerController;
import com.fensalor.esb.control.status.ProxyStatus;
import com.fensalor.license.LicenseInfo;
import com.fensalor.net.Muxer;
import com.fensalor.server.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The control centre as the host starts it (ControlService: its UDP server on the Muxer's port, the
 * heartbeats to the load balancer and to the runtime servers that connector.xml lists), with a runtime
 * server and a load balancer of its cluster stood up as peers on ports of this machine (RemotePeer).
 * <p>
 * The licence stays in force: the host's licence server refuses, so the licence allows no runtime
 * server. A runtime server that answers its heartbeat is therefore turned away and never reaches
 * RUNNING, and the jobs that need a running one (file listing, processes, reassignment of its tasks)
 * end at that refusal. What does not wait on a running runtime server is tested as it works.
 */
public class ControlCentreTest {

    private static final int RUNTIME_ID = 1;

    private static RemotePeer runtime;

    private static RemotePeer lb;

    private static ControlService control;

    /** The heartbeats the runtime server received: id, then the manager's address and port. */
    private static final List<String> runtimeHeartbeats = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void startControlCentre() throws Exception {
        runtime = new RemotePeer();
        runtime.heartbeat = request -> {
            int id = request.readInt();
            int token = request.readInt();
            runtimeHeartbeats.add(id + " " + request.readString("UTF-8") + ":" + request.readInt());
            return new DefaultPacket(MessageType.HEARTBEAT_CONTROL_TO_RUNTIME.getTypeKey() + id).addInt(id)
                    .addInt(token).addLong(1000L);
        };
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
                + "<host>127.0.0.1</host><port>" + runtime.getPort() + "</port></main></runtime-servers>"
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
        lb.close();
        runtime.close();
    }

    @Test
    public void aListedRuntimeServerIsHeartbeatenAndTurnedAwayByTheLicenceLimit() throws Exception {
        await(() -> !runtimeHeartbeats.isEmpty());
        assertEquals(RUNTIME_ID + " 127.0.0.1:" + Muxer.getMuxer().getPort(), runtimeHeartbeats.get(0));
        // it answered, but the licence allows no runtime server: its heartbeat stops, it stays STOPED
        Thread.sleep(3000);
        assertEquals(1, runtimeHeartbeats.size());
        assertEquals(ProxyStatus.STOPED, RuntimeServerController.INSTANCE.getProxy(RUNTIME_ID).getStatus());

        IControlManager manager = CommInvoker.getLocalService(IControlManager.class);
        assertFalse(manager.getRuntimeServerInfo(RUNTIME_ID).isConnected());
        try {
            manager.addRuntimeServer("rs2", "127.0.0.1", runtime.getPort() + 1, false);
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
    }

    @Test
    public void systemInformationAndMBeansAreReadFromTheRuntimeServerAndTheLoadBalancer() throws Exception {
        ISysInfoControlManager sysInfo = CommInvoker.getLocalService(ISysInfoControlManager.class);

        JVMInfo runtimeJVM = sysInfo.queryRuntimeJVMInfo(RUNTIME_ID);
        assertEquals(1, runtime.count("IRuntimeSysInfoManager.queryJVMInfo"));
        assertTrue(runtimeJVM.getUpTime() > 0 && runtimeJVM.getActiveThreadCount() > 0);

        JVMInfo lbJVM = sysInfo.queryOthersJVMInfo(ClusterRole.LB);
        assertEquals(1, lb.count("ILoadBalancerSysInfoManager.queryJVMInfo"));
        assertTrue(lbJVM.getTotalHeapSize() > 0);
        // an unknown runtime server gives an empty answer, not an error
        assertEquals(0, sysInfo.queryRuntimeJVMInfo(99).getUpTime());

        MBeanModel threading = new MBeanModel();
        threading.setObjectName("java.lang:type=Threading");
        MBeanAttribute count = new MBeanAttribute();
        count.setName("ThreadCount");
        threading.getAttributes().add(count);
        List<MBeanAttribute> read = CommInvoker.getLocalService(IMBeanControlManager.class)
                .getRuntimeMBeanAttributes(RUNTIME_ID, threading);
        assertEquals(1, runtime.count("IRuntimeMBeanManager.getMBeanAttributes"));
        assertTrue(Integer.parseInt(read.get(0).getValue()) > 0);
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
