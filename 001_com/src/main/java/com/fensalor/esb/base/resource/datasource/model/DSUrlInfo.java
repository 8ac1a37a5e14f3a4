/*
 * Carries the host, port and database name read from a JDBC URL, plus a flag that says whether the
 * template supplied all three.
 */
package com.fensalor.esb.base.resource.datasource.model;

import java.io.Serializable;

/**
 * 从JDBC URL中按URL模板解析出的数据库地址、端口和库名。
 */
public class DSUrlInfo implements Serializable
{
    private static final long serialVersionUID = 5213687230471939562L;

    private String ip;

    /**
     * A primitive int, so a port that was never parsed reads as 0; check isComplateInfo before
     * trusting it.
     */
    private int port;

    private String dbName;

    /**
     * 模板中ip、port、dbname三个占位符是否都找到；缺少任一个时为false.
     */
    private boolean complateInfo = true;

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    /**
     * Starts as true and stays so until setComplateInfo(false) is called, so a freshly built
     * object reports complete info.
     */
    public boolean isComplateInfo()
    {
        return complateInfo;
    }

    public void setComplateInfo(boolean complateInfo)
    {
        this.complateInfo = complateInfo;
    }
}
