/*
 * Stand-in for the application server's boot (host product, not rebuilt): the shortest boot that
 * does the host's part. It takes the home folder (system property com.fensalor.home, or the first
 * argument), reads config/esb.conf there, whose host entries com.fensalor.net.Muxer (Address, Port)
 * and MQBootstrapService (RouterName) set up the Muxer and the MQ server, starts the naming tree, the
 * embedded JMS broker (jms/ConnectionFactory) with the MQ stand-in, the JTA UserTransaction
 * (java:comp/UserTransaction), the system properties of config/vm.options and the data sources of
 * config/datasources.xml, then creates each other service of config/esb.conf in order, registers it on the MBeanServer, applies its
 * attributes, and inits and starts it. A service whose init throws ServiceIgnoredException is
 * reported as ignored and skipped.
 */
package com.fensalor.server;

import com.fensalor.jdbc.JDBCService;
import com.fensalor.license.LicenseInfo;
import com.fensalor.naming.jndi.CNContextFactory;
import com.fensalor.service.Service;
import com.fensalor.service.ServiceConfig;
import com.fensalor.service.ServiceConfigParser;
import com.fensalor.service.ServiceIgnoredException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQXAConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Boot {

    private static final String MUXER = "com.fensalor.net.Muxer";

    private static final String MQ_BOOTSTRAP = "com.fensalor.mq.bootstrap.fensalor.MQBootstrapService";

    private final List<Service> started = new ArrayList<Service>();

    private final List<String> ignored = new ArrayList<String>();

    private BrokerService broker;

    private final List<Process> standIns = new ArrayList<Process>();

    public static void main(String[] args) throws Exception {
        String home = System.getProperty("com.fensalor.home");
        if (home == null && args.length > 0) {
            home = args[0];
        }
        if (home == null) {
            System.err.println("usage: Boot <home folder>  (or -Dcom.fensalor.home=<home folder>)");
            System.exit(2);
        }
        final Boot boot = new Boot();
        boot.start(new File(home));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                boot.stop();
            }
        });
        System.out.println("Server started: " + boot.getStarted().size() + " services running, "
                + boot.getIgnored().size() + " ignored; Muxer on " + System.getProperty("com.fensalor.mux.host")
                + ":" + System.getProperty("com.fensalor.mux.port"));
        Thread.currentThread().join();
    }

    public void start(File home) throws Exception {
        home = home.getAbsoluteFile();
        Config.setFensalorHome(home.getPath());
        List<ServiceConfig> configs = new ServiceConfigParser().parse(new File(home, "config/esb.conf").toURI().toURL());
        // the host's own entries of the service list: the Muxer's address and the MQ server's router
        for (ServiceConfig config : configs) {
            if (MUXER.equals(config.getClassName())) {
                setDefault("com.fensalor.mux.host", config.getAttributes().get("Address"));
                setDefault("com.fensalor.mux.port", config.getAttributes().get("Port"));
            } else if (MQ_BOOTSTRAP.equals(config.getClassName())) {
                setDefault("com.fensalor.mq.router", config.getAttributes().get("RouterName"));
            }
        }
        setDefault(Context.INITIAL_CONTEXT_FACTORY, CNContextFactory.class.getName());
        // the JVM's settings of the installation (the configuration tool's vm.options)
        File vmOptions = new File(home, "config/vm.options");
        if (vmOptions.exists()) {
            Properties options = new Properties();
            InputStream in = new FileInputStream(vmOptions);
            try {
                options.load(in);
            } finally {
                in.close();
            }
            for (String key : options.stringPropertyNames()) {
                setDefault(key, options.getProperty(key));
            }
        }

        // the host's installation folders and its licence server
        new File(home, "applications").mkdirs();
        new File(home, "deploy").mkdirs();
        Config.getMBeanServer().registerMBean(new LicenseInfo(), new ObjectName(LicenseInfo.OBJECT_NAME));

        broker = new BrokerService();
        broker.setBrokerName("esb");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        broker.start();
        com.fensalor.mq.server.MQServer.start(broker);
        ActiveMQXAConnectionFactory factory = new ActiveMQXAConnectionFactory("vm://esb?create=false&jms.xaAckMode=1");
        // the payloads of ObjectMessages that the ESB sends (events, remote calls over MQ)
        factory.setTrustedPackages(Arrays.asList("com.fensalor", "java.lang", "java.util", "java.sql"));
        CNContextFactory.rebind("jms/ConnectionFactory", factory);
        CNContextFactory.rebind("jms/NoCacheConnectionFactory", new ActiveMQConnectionFactory("vm://esb?create=false"));
        CNContextFactory.rebind("java:comp/UserTransaction", com.arjuna.ats.jta.UserTransaction.userTransaction());

        File datasources = new File(home, "config/datasources.xml");
        if (datasources.exists()) {
            ((JDBCService) Config.getService(JDBCService.OBJECT_NAME)).startResources(datasources);
        }

        // the port the Muxer really took (mux.port 0 takes a free one)
        System.setProperty("com.fensalor.mux.port", String.valueOf(com.fensalor.net.Muxer.getMuxer().getPort()));

        startStandIns(home);

        MBeanServer server = Config.getMBeanServer();
        for (ServiceConfig config : configs) {
            if (MUXER.equals(config.getClassName()) || MQ_BOOTSTRAP.equals(config.getClassName())) {
                report("started " + config.getName() + " (host)");
                continue;
            }
            Object instance;
            ObjectName name;
            try {
                instance = create(config);
                name = Service.createServiceName(config.getName());
                server.registerMBean(instance, name);
            } catch (Throwable e) {
                report("FAILED " + config.getName() + " (" + config.getClassName() + "): " + e);
                continue;
            }
            Config.addService(name, instance);
            try {
                applyAttributes(server, name, config.getAttributes());
                if (instance instanceof Service) {
                    ((Service) instance).init();
                    ((Service) instance).start();
                    started.add((Service) instance);
                }
                report("started " + config.getName());
            } catch (ServiceIgnoredException e) {
                ignored.add(config.getName());
                report("ignored " + config.getName() + ": the service declined to start (ServiceIgnoredException)");
            } catch (Throwable e) {
                report("FAILED " + config.getName() + ": " + e);
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        List<Service> reverse = new ArrayList<Service>(started);
        Collections.reverse(reverse);
        for (Service service : reverse) {
            try {
                service.stop();
            } catch (Exception e) {
                report("stop of " + service.getName() + " failed: " + e);
            }
        }
        started.clear();
        for (Process standIn : standIns) {
            standIn.destroy();
        }
        standIns.clear();
        try {
            if (broker != null) {
                broker.stop();
            }
        } catch (Exception e) {
            report("stop of the JMS broker failed: " + e);
        }
    }

    /**
     * The runtime servers and the load balancer that config/connector.xml lists on this machine
     * (isLocal="false", host 127.0.0.1) are separate programs of the product: their stand-ins
     * (stubs/runtime) start here as second processes, on the host's own class path, each with its
     * output in logs/.
     */
    private void startStandIns(File home) throws Exception {
        File connector = new File(home, "config/connector.xml");
        if (!connector.exists()) {
            return;
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(connector).getDocumentElement();
        List<Element> remotes = new ArrayList<Element>();
        for (String tag : new String[] { "main", "standby", "load-balancer" }) {
            NodeList nodes = root.getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (!"true".equals(e.getAttribute("isLocal")) && "127.0.0.1".equals(text(e, "host"))) {
                    remotes.add(e);
                }
            }
        }
        File logs = new File(home, "logs");
        logs.mkdirs();
        for (Element e : remotes) {
            boolean lb = "load-balancer".equals(e.getTagName());
            List<String> command = new ArrayList<String>(Arrays.asList(
                    new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                    System.getProperty("java.class.path")));
            if (lb) {
                command.addAll(Arrays.asList("com.fensalor.esb.lb.LoadBalancerStandIn", text(e, "port")));
            } else {
                command.addAll(Arrays.asList("com.fensalor.esb.runtime.RuntimeServerStandIn", text(e, "id"), text(e, "port")));
            }
            String name = lb ? "load-balancer" : "runtime-server-" + text(e, "id");
            standIns.add(new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(new File(logs, name + ".log")).start());
            report("started " + name + " (stand-in, a second process) on 127.0.0.1:" + text(e, "port"));
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    public List<Service> getStarted() {
        return started;
    }

    public List<String> getIgnored() {
        return ignored;
    }

    private static void setDefault(String key, String value) {
        if (value != null && System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    private static void report(String line) {
        System.out.println("[boot] " + line);
    }

    private static Object create(ServiceConfig config) throws Exception {
        Class<?> clazz = Class.forName(config.getClassName());
        List<String> types = config.getArgumentTypes();
        Class<?>[] parameterTypes = new Class<?>[types.size()];
        Object[] values = new Object[types.size()];
        for (int i = 0; i < types.size(); i++) {
            parameterTypes[i] = typeOf(types.get(i));
            values[i] = convert((String) config.getArgumentValues().get(i), parameterTypes[i]);
        }
        Constructor<?> constructor = clazz.getConstructor(parameterTypes);
        return constructor.newInstance(values);
    }

    private static void applyAttributes(MBeanServer server, ObjectName name, Map<String, String> attributes)
            throws Exception {
        if (attributes.isEmpty()) {
            return;
        }
        MBeanAttributeInfo[] infos = server.getMBeanInfo(name).getAttributes();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            MBeanAttributeInfo info = null;
            for (MBeanAttributeInfo candidate : infos) {
                if (candidate.getName().equals(entry.getKey()) && candidate.isWritable()) {
                    info = candidate;
                }
            }
            if (info == null) {
                throw new IllegalArgumentException("no writable attribute " + entry.getKey() + " on " + name);
            }
            server.setAttribute(name, new Attribute(entry.getKey(), convert(entry.getValue(), typeOf(info.getType()))));
        }
    }

    private static Class<?> typeOf(String type) throws ClassNotFoundException {
        if ("int".equals(type)) {
            return int.class;
        } else if ("long".equals(type)) {
            return long.class;
        } else if ("boolean".equals(type)) {
            return boolean.class;
        }
        return Class.forName(type);
    }

    private static Object convert(String value, Class<?> type) {
        if (value == null || type == String.class || type == Object.class) {
            return value;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value.trim());
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value.trim());
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value.trim());
        }
        throw new IllegalArgumentException("cannot convert \"" + value + "\" to " + type.getName());
    }
}
