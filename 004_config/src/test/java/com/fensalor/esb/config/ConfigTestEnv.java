package com.fensalor.esb.config;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.usermanager.model.ESBUserToken;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.domain.DomainService;
import com.fensalor.esb.security.auth.ESBAuthService;
import com.fensalor.jdbc.DataSourceConfig;
import com.fensalor.jdbc.JDBCResource;
import com.fensalor.jdbc.JDBCService;
import com.fensalor.license.LicenseInfo;
import com.fensalor.mq.server.MQServer;
import com.fensalor.naming.jndi.CNContextFactory;
import com.fensalor.server.Config;
import com.fensalor.service.Service;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

import javax.management.ObjectName;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQXAConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * The server side the configuration managers stand on, as the boot leaves it, set up once per test
 * JVM and left alone where another test class set it up first: the host's part (its licence MBean,
 * which refuses, the embedded broker "esb" with the MQ server on it and the JMS factories in JNDI, the
 * JDBC resource esb_db over the test database), auth switched off, the resource categories under the
 * home folder, the domain service (the node id that every resource's permission id starts with), and
 * a console user on the calling thread.
 */
public final class ConfigTestEnv {

    public static final String URL = "jdbc:mysql://127.0.0.1:3306/esb_test";

    private ConfigTestEnv() {
    }

    public static synchronized void start() throws Exception {
        ESBUserToken user = new ESBUserToken();
        user.setUserName("admin");
        UserContext.setCurrentUserToken(user);
        if (!Config.getMBeanServer().isRegistered(new ObjectName("fensalor:type=JDBCResource,name=esb_db"))) {
            DataSourceConfig config = new DataSourceConfig("esb_db");
            config.setJndiName("JNDI/esb_db");
            config.setDriverClassName("com.mysql.cj.jdbc.Driver");
            config.setConnectionURL(URL);
            config.setConnectionProperty("user", "esb");
            config.setConnectionProperty("password", "esb");
            config.setConnectionProperty("db-type", "MYSQL");
            JDBCResource resource = new JDBCResource((JDBCService) Config.getService(JDBCService.OBJECT_NAME), config);
            Config.getMBeanServer().registerMBean(resource, null);
            resource.start();
        }
        // the JVM options the host starts with (config/vm.options)
        Properties options = new Properties();
        InputStream in = new FileInputStream(Config.getFile("config/vm.options"));
        try {
            options.load(in);
        } finally {
            in.close();
        }
        for (String key : options.stringPropertyNames()) {
            if (System.getProperty(key) == null) {
                System.setProperty(key, options.getProperty(key));
            }
        }
        if (!Config.getMBeanServer().isRegistered(new ObjectName(LicenseInfo.OBJECT_NAME))) {
            Config.getMBeanServer().registerMBean(new LicenseInfo(), new ObjectName(LicenseInfo.OBJECT_NAME));
        }
        if (MQServer.getInstance().getState() != 1) {
            BrokerService broker = new BrokerService();
            broker.setBrokerName("esb");
            broker.setPersistent(false);
            broker.setUseJmx(false);
            broker.setUseShutdownHook(false);
            broker.start();
            MQServer.start(broker);
            ActiveMQXAConnectionFactory factory = new ActiveMQXAConnectionFactory("vm://esb?create=false&jms.xaAckMode=1");
            factory.setTrustedPackages(Arrays.asList("com.fensalor", "java.lang", "java.util", "java.sql"));
            CNContextFactory.rebind("jms/ConnectionFactory", factory);
            // the plain factory the client side of a socket proxy looks up
            CNContextFactory.rebind("jms/NoCacheConnectionFactory", new ActiveMQConnectionFactory("vm://esb?create=false"));
        }
        if (ESBBaseService.INSTANCE == null) {
            // constructed and configured as the boot does; its licence-checked init does not run
            new ESBBaseService().setBindAddress("127.0.0.1");
        }
        if (Config.getService(ESBAuthService.OBJECT_NAME) == null) {
            ESBAuthService auth = new ESBAuthService();
            auth.setAuthEnable("false");
            Config.addService(ESBAuthService.OBJECT_NAME, auth);
        }
        if (CategoryConfigService.INSTANCE == null
                || CategoryConfigService.INSTANCE.getCategory(CategoryType.MESSAGEFLOW) == null) {
            new CategoryConfigService().start();
        }
        if (DomainService.getInstance() == null) {
            DomainService domain = new DomainService();
            ObjectName name = Service.createServiceName(domain.getName());
            Config.getMBeanServer().registerMBean(domain, name);
            Config.addService(name, domain);
            domain.init();
            domain.start();
        }
    }

    /** Drops and creates the named tables by the statements of the shipped schema scripts. */
    public static void loadTables(String... tables) throws Exception {
        Connection conn = connect();
        try {
            Statement st = conn.createStatement();
            for (String script : new String[] {"drop.sql", "init.sql"}) {
                String text = new String(Files.readAllBytes(Paths.get(Config.getFensalorHome(), "dbscript", "init",
                        "mysql", script)), StandardCharsets.UTF_8);
                for (String piece : text.split(";")) {
                    for (String table : tables) {
                        if (piece.matches("(?s).*\\b(TABLE|EXISTS) " + table + "\\b.*")) {
                            st.execute(piece);
                        }
                    }
                }
            }
        } finally {
            conn.close();
        }
    }

    public static Connection connect() throws Exception {
        return DriverManager.getConnection(URL, "esb", "esb");
    }
}
