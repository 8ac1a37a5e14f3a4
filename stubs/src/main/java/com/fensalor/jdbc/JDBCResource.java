/*
 * Stand-in for the application server's JDBC resource (host product, not rebuilt): a connection pool
 * (commons-dbcp2) over the configured driver, bound in JNDI under its JndiName while it runs, and
 * registered on the MBeanServer as fensalor:type=JDBCResource,name=<name>. Its connections join the
 * thread's JTA transaction (the host's transaction manager), so a rollback undoes their work. A
 * resource marked modified is kept in the host's configuration (config/datasources.xml) when it
 * starts, and a removed resource is taken out of it.
 */
package com.fensalor.jdbc;

import com.fensalor.naming.jndi.CNContextFactory;
import com.fensalor.server.Config;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.apache.commons.dbcp2.managed.BasicManagedDataSource;

public class JDBCResource implements JDBCResourceMBean, MBeanRegistration {

    private final JDBCService service;
    private final DataSourceConfig config;
    private ObjectName objectName;
    private BasicManagedDataSource dataSource;
    private boolean modified;

    public JDBCResource(JDBCService service, DataSourceConfig config) {
        this.service = service;
        this.config = config;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public String getName() {
        return config.getName();
    }

    public String getJndiName() {
        return config.getJndiName();
    }

    public String getConnectionURL() {
        return config.getConnectionURL();
    }

    public String getDriverClassName() {
        return config.getDriverClassName();
    }

    public String getDriverClassPath() {
        return config.getDriverClassPath();
    }

    public Properties getConnectionProperties() {
        return config.getConnectionProperties();
    }

    public Integer getMinFreePoolSize() {
        return config.getMinFreePoolSize();
    }

    public Integer getMaxFreePoolSize() {
        return config.getMaxFreePoolSize();
    }

    public Integer getInitialPoolSize() {
        return config.getInitialPoolSize();
    }

    public Integer getMaxPoolSize() {
        return config.getMaxPoolSize();
    }

    public Integer getMinWaitTime() {
        return config.getMinWaitTime();
    }

    public Integer getMaxWaitTime() {
        return config.getMaxWaitTime();
    }

    public Integer getIdleTimeout() {
        return config.getIdleTimeout();
    }

    public synchronized void start() throws Exception {
        if (dataSource != null) {
            return;
        }
        BasicManagedDataSource ds = new BasicManagedDataSource();
        ds.setTransactionManager(Config.getTransactionManager());
        ds.setDriverClassName(config.getDriverClassName());
        ds.setDriverClassLoader(driverClassLoader());
        ds.setUrl(config.getConnectionURL());
        Properties props = config.getConnectionProperties();
        if (props.getProperty("user") != null) {
            ds.setUsername(props.getProperty("user"));
        }
        if (props.getProperty("password") != null) {
            ds.setPassword(props.getProperty("password"));
        }
        ds.setTestOnBorrow(Boolean.parseBoolean(props.getProperty("test-before-reused")));
        if (props.getProperty("test-command") != null && props.getProperty("test-command").length() > 0) {
            ds.setValidationQuery(props.getProperty("test-command"));
        }
        ds.setInitialSize(config.getInitialPoolSize());
        ds.setMinIdle(config.getMinFreePoolSize());
        ds.setMaxIdle(config.getMaxFreePoolSize());
        ds.setMaxTotal(config.getMaxPoolSize());
        ds.setMaxWaitMillis(config.getMaxWaitTime());
        ds.setMinEvictableIdleTimeMillis(config.getIdleTimeout());
        Connection probe = ds.getConnection();
        probe.close();
        dataSource = ds;
        CNContextFactory.rebind(config.getJndiName(), ds);
        if (modified) {
            service.keep(config);
        }
    }

    public synchronized void stop() throws Exception {
        if (dataSource == null) {
            return;
        }
        try {
            new InitialContext().unbind(config.getJndiName());
        } finally {
            dataSource.close();
            dataSource = null;
        }
    }

    public void remove() throws Exception {
        stop();
        Config.getMBeanServer().unregisterMBean(objectName);
        service.forget(config.getName());
    }

    private ClassLoader driverClassLoader() throws Exception {
        ClassLoader parent = JDBCResource.class.getClassLoader();
        String classPath = config.getDriverClassPath();
        if (classPath == null || classPath.trim().length() == 0) {
            return parent;
        }
        List<URL> urls = new ArrayList<URL>();
        for (String entry : classPath.split(File.pathSeparator + "|;")) {
            if (entry.trim().length() > 0) {
                // the host expands its home folder in a driver's path
                String path = entry.trim().replace("${com.fensalor.home}", Config.getFensalorHome());
                File file = new File(path);
                if (!file.isAbsolute()) {
                    file = new File(Config.getFensalorHome(), path);
                }
                urls.add(file.toURI().toURL());
            }
        }
        return new URLClassLoader(urls.toArray(new URL[0]), parent);
    }

    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        objectName = name != null ? name
                : new ObjectName("fensalor:type=JDBCResource,name=" + config.getName());
        return objectName;
    }

    public void postRegister(Boolean registrationDone) {
    }

    public void preDeregister() throws Exception {
    }

    public void postDeregister() {
    }
}
