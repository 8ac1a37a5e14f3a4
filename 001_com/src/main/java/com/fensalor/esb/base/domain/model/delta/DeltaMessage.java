/*
 * Base for delta messages that spread changes to domain information. It holds the change type, the
 * id of the changed domain or agent, the parent domain id, and two ordered name lists: the route
 * the message took and the ids of the nodes to notify. Subclasses add the changed object and read
 * these protected fields directly in their toString.
 */
package com.fensalor.esb.base.domain.model.delta;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 增量，标识域信息的增量信息
 */
public class DeltaMessage implements Serializable {

    private static final long serialVersionUID = -357781718219615012L;

    /** 消息类型 */
    protected DeltaType deltaType;

    /** ID 域ID或AgentID */
    protected String id;

    /** 父域ID */
    protected String parentId;

    /** 消息经过的路由名字 */
    protected LinkedList<String> routeNames = new LinkedList<String>();
    
    /** 消息通知接收者节点ID */
    protected LinkedList<String> nodeIds = new LinkedList<String>();

    public DeltaType getDeltaType() {
        return deltaType;
    }

    public void setDeltaType(DeltaType deltaType) {
        this.deltaType = deltaType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Returns the live list, so callers append route names in place, as the subclasses' main
     * methods do; appending order is the order printed.
     */
    public LinkedList<String> getRouteNames() {
        return routeNames;
    }

    /**
     * Stores the given list rather than copying it; passing null makes the subclasses' toString
     * print null for the route.
     */
    public void setRouteNames(LinkedList<String> routeNames) {
        this.routeNames = routeNames;
    }

	/**
	 * @return the nodeIds
	 */
	public LinkedList<String> getNodeIds() {
		return nodeIds;
	}

	/**
	 * @param nodeIds the nodeIds to set
	 */
	public void setNodeIds(LinkedList<String> nodeIds) {
		this.nodeIds = nodeIds;
	}
}
