package com.fensalor.esb.base.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.communication.socket.client.CommSocketClient;
import com.fensalor.esb.base.communication.socket.server.CommSocketServerManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.monitor.model.mbean.MBeanAttribute;
import com.fensalor.esb.base.monitor.model.mbean.MBeanModel;
import com.fensalor.esb.base.runtime.IRuntimeMBeanManager;
import com.fensalor.net.Muxer;

import java.io.InvalidClassException;
import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.List;

import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A console's remote call: CommSocketClient over the Muxer's ESB_COMM protocol, dispatched by
 * CommInvoker to the @ImplClass of the interface (here the JMX attribute manager of a node).
 */
public class RemoteCallTest {

    private static CommClient client;

    @BeforeClass
    public static void connect() throws Exception {
        System.setProperty("com.fensalor.mux.port", "0");
        CommSocketServerManager.start();
        client = CommSocketClient.getCommClient("127.0.0.1", Muxer.getMuxer().getPort());
    }

    @AfterClass
    public static void close() throws Exception {
        client.close();
    }

    private static MBeanModel model(String objectName, String attribute) {
        MBeanAttribute attr = new MBeanAttribute();
        attr.setName(attribute);
        MBeanModel model = new MBeanModel();
        model.setObjectName(objectName);
        model.setAttributes(Collections.singletonList(attr));
        return model;
    }

    @Test
    public void readsAndChangesAnMBeanAttributeOfTheNode() throws Exception {
        IRuntimeMBeanManager manager = client.getProxy(IRuntimeMBeanManager.class);

        List<MBeanAttribute> values = manager.getMBeanAttributes(model("java.lang:type=Runtime", "VmName"));
        assertEquals(1, values.size());
        assertEquals(ManagementFactory.getRuntimeMXBean().getVmName(), values.get(0).getValue());

        boolean verbose = ManagementFactory.getMemoryMXBean().isVerbose();
        MBeanAttribute change = new MBeanAttribute();
        change.setName("Verbose");
        change.setType(Boolean.class.getName());
        change.setValue(String.valueOf(!verbose));
        manager.modifyMBeanAttribute("java.lang:type=Memory", change);
        try {
            assertEquals(!verbose, ManagementFactory.getMemoryMXBean().isVerbose());
        } finally {
            ManagementFactory.getMemoryMXBean().setVerbose(verbose);
        }
    }

    @Test
    public void aNewConsoleIsAnsweredAfterTheServerIsStoppedAndStartedAgain() throws Exception {
        CommSocketServerManager.stop();
        CommSocketServerManager.start();
        client.close();
        client = CommSocketClient.getCommClient("127.0.0.1", Muxer.getMuxer().getPort());

        IRuntimeMBeanManager manager = client.getProxy(5000L, IRuntimeMBeanManager.class);
        List<MBeanAttribute> values = manager.getMBeanAttributes(model("java.lang:type=Runtime", "VmName"));
        assertEquals(ManagementFactory.getRuntimeMXBean().getVmName(), values.get(0).getValue());
    }

    @Test
    public void theServersExceptionReachesTheCaller() throws Exception {
        IRuntimeMBeanManager manager = client.getProxy(IRuntimeMBeanManager.class);
        MBeanAttribute change = new MBeanAttribute();
        change.setName("Verbose");
        change.setValue("true");
        try {
            manager.modifyMBeanAttribute("java.lang:type=NoSuchMBean", change);
            fail("no MBean of that name");
        } catch (ESBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Verbose"));
        }
    }

    @Test
    public void aRequestCarryingAClassOutsideTheProductAndTheJavaPackagesIsRefusedUnread() throws Exception {
        CommRequest request = new CommRequest();
        request.setInterfaceClassName(IRuntimeMBeanManager.class.getName());
        request.setMethodName("getMBeanAttributes");
        request.setArgs(new Object[] {new ObjectName("java.lang:type=Runtime")});
        try {
            CommInvoker.invoke(CommInvoker.marshObject(request));
            fail("javax.management is not among the classes a peer may send");
        } catch (InvalidClassException e) {
            assertEquals(ObjectName.class.getName(), e.classname);
        }
    }
}
