/*
 * Describes one JDBC driver entry. It holds how to load the driver (class name and jar paths), how
 * to build a connection URL from a template with default ip, port and database name, and which SQL
 * tests a connection. All values are plain strings or a string list with no validation, so callers
 * do any checking.
 */
package com.fensalor.esb.base.resource.datasource.model;

import java.io.Serializable;
import java.util.List;

/**
 * 数据源驱动配置（driver_manager.xml中的一个driverInfo节点）：驱动类、URL模板、
 * 默认地址/端口/库名/用户、驱动类路径以及测试SQL.
 */
public class DataSourceDriverInfo implements Serializable
{
    private static final long serialVersionUID = -7180516213493270413L;

    /**
     * 驱动名称.
     */
    private String name;

    /**
     * 是否内置驱动；内置驱动不可删除.
     */
    private boolean buildIn;

    /**
     * 数据库类型，驱动的唯一标识.
     */
    private String dbtype;

    /**
     * 默认数据库名.
     */
    private String dbname;

    private String ip;

    /**
     * Kept as a String, unlike the int port in DSUrlInfo; parse it before any numeric use.
     */
    private String port;

    /**
     * URL模板，如 jdbc:mysql://#ip#:#port#/#dbname#.
     */
    private String url;

    /**
     * 驱动类名.
     */
    private String driver;

    /**
     * 驱动类路径（jar文件）.
     */
    private List<String> classurl;

    private String userName;

    /**
     * 测试连接的SQL.
     */
    private String sql;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Code that deletes drivers has to consult this flag, since built-in entries must stay.
     */
    public boolean isBuildIn()
    {
        return buildIn;
    }

    public void setBuildIn(boolean buildIn)
    {
        this.buildIn = buildIn;
    }

    /**
     * Acts as the entry's key, so two entries with the same dbtype collide.
     */
    public String getDbtype()
    {
        return dbtype;
    }

    public void setDbtype(String dbtype)
    {
        this.dbtype = dbtype;
    }

    public String getDbname()
    {
        return dbname;
    }

    public void setDbname(String dbname)
    {
        this.dbname = dbname;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getDriver()
    {
        return driver;
    }

    public void setDriver(String driver)
    {
        this.driver = driver;
    }

    /**
     * Returns the stored list itself, not a copy, and null if setClassurl was never called;
     * changes made through the returned list change this object.
     */
    public List<String> getClassurl()
    {
        return classurl;
    }

    public void setClassurl(List<String> classurl)
    {
        this.classurl = classurl;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getSql()
    {
        return sql;
    }

    public void setSql(String sql)
    {
        this.sql = sql;
    }
}
