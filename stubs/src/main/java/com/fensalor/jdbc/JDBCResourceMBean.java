/* Stand-in for the application server's JDBC resource MBean interface (host product, not rebuilt). */
package com.fensalor.jdbc;

import java.util.Properties;

public interface JDBCResourceMBean {

    String getName();

    String getJndiName();

    String getConnectionURL();

    String getDriverClassName();

    String getDriverClassPath();

    Properties getConnectionProperties();

    Integer getMinFreePoolSize();

    Integer getMaxFreePoolSize();

    Integer getInitialPoolSize();

    Integer getMaxPoolSize();

    Integer getMinWaitTime();

    Integer getMaxWaitTime();

    Integer getIdleTimeout();

    void start() throws Exception;

    void stop() throws Exception;

    void remove() throws Exception;
}
