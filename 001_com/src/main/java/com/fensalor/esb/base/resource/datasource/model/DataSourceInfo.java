/*
 * Bundles what is needed to open and pool connections for one named data source. It covers
 * identity (name, JNDI name, database type), driver loading, URL and credentials, a test
 * statement, and pool sizing and timing limits. The object only stores values and checks none of
 * them, so consistency, such as minFreePoolSize not exceeding maxFreePoolSize, is left to the
 * caller. The pool settings are boxed Integers so that an unset value can be told apart from zero.
 */
package com.fensalor.esb.base.resource.datasource.model;

import java.io.Serializable;

/**
 * 数据源配置信息：连接参数与连接池参数。
 * 连接池参数为Integer，未设置时为null，由使用方取默认值。
 */
public class DataSourceInfo implements Serializable
{
    private static final long serialVersionUID = 8123670962313452208L;

    /**
     * 数据源名称，唯一标识.
     */
    private String name;

    /**
     * JNDI名称.
     */
    private String jndiName;

    /**
     * 数据库类型.
     */
    private DBType dbType;

    /**
     * 驱动类名.
     */
    private String driverClassName;

    /**
     * 驱动类路径.
     */
    private String driverClassPath;

    /**
     * 连接URL.
     */
    private String connectionURL;

    /**
     * 用户名.
     */
    private String userName;

    /**
     * 密码.
     */
    private String userPass;

    /**
     * 测试连接的SQL.
     */
    private String testCommand;

    /**
     * 初始连接数.
     */
    private Integer initialPoolSize;

    /**
     * 最大连接数，-1表示不限.
     */
    private Integer maxPoolSize;

    /**
     * 最大空闲连接数.
     */
    private Integer maxFreePoolSize;

    /**
     * 最小空闲连接数.
     */
    private Integer minFreePoolSize;

    /**
     * 最大等待时间.
     */
    private Integer maxWaitTime;

    /**
     * 最小等待时间.
     */
    private Integer minWaitTime;

    /**
     * 空闲超时时间.
     */
    private Integer idleTimeout;

    /**
     * 复用连接前是否先测试.
     */
    private boolean testBeforeReuse;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getJndiName()
    {
        return jndiName;
    }

    public void setJndiName(String jndiName)
    {
        this.jndiName = jndiName;
    }

    /**
     * Returns whatever was set, and null by default.
     */
    public DBType getDbType()
    {
        return dbType;
    }

    public void setDbType(DBType dbType)
    {
        this.dbType = dbType;
    }

    public String getDriverClassName()
    {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName)
    {
        this.driverClassName = driverClassName;
    }

    public String getDriverClassPath()
    {
        return driverClassPath;
    }

    public void setDriverClassPath(String driverClassPath)
    {
        this.driverClassPath = driverClassPath;
    }

    public String getConnectionURL()
    {
        return connectionURL;
    }

    public void setConnectionURL(String connectionURL)
    {
        this.connectionURL = connectionURL;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * Returned exactly as stored; this class does no encoding or masking of the value.
     */
    public String getUserPass()
    {
        return userPass;
    }

    public void setUserPass(String userPass)
    {
        this.userPass = userPass;
    }

    public String getTestCommand()
    {
        return testCommand;
    }

    public void setTestCommand(String testCommand)
    {
        this.testCommand = testCommand;
    }

    /**
     * Null means not configured; unboxing it straight into an int throws NullPointerException, so
     * test for null before applying a default.
     */
    public Integer getInitialPoolSize()
    {
        return initialPoolSize;
    }

    public void setInitialPoolSize(Integer initialPoolSize)
    {
        this.initialPoolSize = initialPoolSize;
    }

    /**
     * Besides null, -1 must be handled as "no upper bound": a check such as size < max is false
     * for every size when max is -1 (5 < -1 fails).
     */
    public Integer getMaxPoolSize()
    {
        return maxPoolSize;
    }

    public void setMaxPoolSize(Integer maxPoolSize)
    {
        this.maxPoolSize = maxPoolSize;
    }

    public Integer getMaxFreePoolSize()
    {
        return maxFreePoolSize;
    }

    public void setMaxFreePoolSize(Integer maxFreePoolSize)
    {
        this.maxFreePoolSize = maxFreePoolSize;
    }

    public Integer getMinFreePoolSize()
    {
        return minFreePoolSize;
    }

    public void setMinFreePoolSize(Integer minFreePoolSize)
    {
        this.minFreePoolSize = minFreePoolSize;
    }

    /**
     * No unit is fixed by this class; the value is stored as given.
     */
    public Integer getMaxWaitTime()
    {
        return maxWaitTime;
    }

    public void setMaxWaitTime(Integer maxWaitTime)
    {
        this.maxWaitTime = maxWaitTime;
    }

    public Integer getMinWaitTime()
    {
        return minWaitTime;
    }

    public void setMinWaitTime(Integer minWaitTime)
    {
        this.minWaitTime = minWaitTime;
    }

    public Integer getIdleTimeout()
    {
        return idleTimeout;
    }

    public void setIdleTimeout(Integer idleTimeout)
    {
        this.idleTimeout = idleTimeout;
    }

    /**
     * A primitive boolean, so it defaults to false and, unlike the pool numbers, cannot express
     * "not set".
     */
    public boolean isTestBeforeReuse()
    {
        return testBeforeReuse;
    }

    public void setTestBeforeReuse(boolean testBeforeReuse)
    {
        this.testBeforeReuse = testBeforeReuse;
    }
}
