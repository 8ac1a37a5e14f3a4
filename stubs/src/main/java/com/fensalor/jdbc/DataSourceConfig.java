/* Stand-in for the application server's data source settings (host product, not rebuilt). */
package com.fensalor.jdbc;

import java.io.Serializable;
import java.util.Properties;

public class DataSourceConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private String jndiName;
    private String driverClassName;
    private String connectionURL;
    private String driverClassPath;
    private final Properties connectionProperties = new Properties();
    private int minFreePoolSize = 1;
    private int maxFreePoolSize = 8;
    private int initialPoolSize = 1;
    private int maxPoolSize = 16;
    private int minWaitTime = 0;
    private int maxWaitTime = 30000;
    private int idleTimeout = 600000;

    public DataSourceConfig(String name) {
        this.name = name;
        this.jndiName = "JNDI/" + name;
    }

    public String getName() {
        return name;
    }

    public void setConnectionProperty(String key, String value) {
        connectionProperties.setProperty(key, value);
    }

    public Properties getConnectionProperties() {
        return connectionProperties;
    }

    public String getJndiName() {
        return jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getConnectionURL() {
        return connectionURL;
    }

    public void setConnectionURL(String connectionURL) {
        this.connectionURL = connectionURL;
    }

    public String getDriverClassPath() {
        return driverClassPath;
    }

    public void setDriverClassPath(String driverClassPath) {
        this.driverClassPath = driverClassPath;
    }

    public int getMinFreePoolSize() {
        return minFreePoolSize;
    }

    public void setMinFreePoolSize(int minFreePoolSize) {
        this.minFreePoolSize = minFreePoolSize;
    }

    public int getMaxFreePoolSize() {
        return maxFreePoolSize;
    }

    public void setMaxFreePoolSize(int maxFreePoolSize) {
        this.maxFreePoolSize = maxFreePoolSize;
    }

    public int getInitialPoolSize() {
        return initialPoolSize;
    }

    public void setInitialPoolSize(int initialPoolSize) {
        this.initialPoolSize = initialPoolSize;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public int getMinWaitTime() {
        return minWaitTime;
    }

    public void setMinWaitTime(int minWaitTime) {
        this.minWaitTime = minWaitTime;
    }

    public int getMaxWaitTime() {
        return maxWaitTime;
    }

    public void setMaxWaitTime(int maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(int idleTimeout) {
        this.idleTimeout = idleTimeout;
    }
}
