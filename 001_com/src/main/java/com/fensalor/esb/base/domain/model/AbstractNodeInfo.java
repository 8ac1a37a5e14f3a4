/*
 * Abstract base for domain nodes such as servers and agents. It holds id, name, address, router
 * name and state, and subclasses add their own fields. It defines no equals or hashCode, so two
 * instances with the same id stay distinct in sets and maps. state stays null until it is set.
 */
package com.fensalor.esb.base.domain.model;

import java.io.Serializable;

/**
 * 域中节点(服务器、代理)的基本数据模型
 */
public abstract class AbstractNodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 节点唯一ID */
    private String id;

    /** 节点名称 */
    private String name;

    /** 节点IP */
    private String ip;

    /** 节点端口 */
    private int port;

    /** 节点所在的消息路由名 */
    private String routerName;

    /** 节点状态 */
    private NodeState state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRouterName() {
        return routerName;
    }

    public void setRouterName(String routerName) {
        this.routerName = routerName;
    }

    public NodeState getState() {
        return state;
    }

    public void setState(NodeState state) {
        this.state = state;
    }
}
