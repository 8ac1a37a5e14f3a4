/*
 * A Serializable bean for the resource operation log that serves two roles. As a stored row it
 * uses logId, operationType, resourceType, operationTime, clientAddress and detail. As a query it
 * carries the operationTypes and resourceTypes lists alongside the text criteria. Nothing is
 * validated: logId stays 0 and every other property stays null until it is set.
 */
package com.fensalor.esb.base.monitor.model;

import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * 资源操作日志: a row of the operation log, and also the query filter of IOperationLogManager
 * (operationTypes, resourceTypes, resourceId, resourceName, sourceNodeName, userName).
 */
public class OperationLogInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 日志ID */
    private int logId;
    /** 操作类型 */
    private OperationType operationType;
    /** 查询条件: 操作类型名称列表 (any of them matches) */
    private List<String> operationTypes;
    /** 资源类型 */
    private ResourceType resourceType;
    /** 查询条件: 资源类型名称列表 (any of them matches) */
    private List<String> resourceTypes;
    /** 资源ID */
    private String resourceId;
    /** 资源名称 */
    private String resourceName;
    /** 操作来源节点 */
    private String sourceNodeName;
    /** 操作用户 */
    private String userName;
    /** 操作时间 */
    private Timestamp operationTime;
    /** 客户端地址 */
    private String clientAddress;
    /** 详细信息 */
    private String detail;

    /**
     * An int, so 0 stands for an unset id; no negative or duplicate check is made.
     */
    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    /**
     * The single type of one stored row, separate from the operationTypes list used for querying.
     */
    public OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    public List<String> getOperationTypes() {
        return operationTypes;
    }

    /**
     * Stores the caller's list as it is, without copying, so later changes to that list reach this
     * object.
     */
    public void setOperationTypes(List<String> operationTypes) {
        this.operationTypes = operationTypes;
    }

    /**
     * The single resource type of one row; resourceTypes holds the names used for querying.
     */
    public ResourceType getResourceType() {
        return resourceType;
    }

    public void setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public List<String> getResourceTypes() {
        return resourceTypes;
    }

    /**
     * Like the operation type list, this is kept without copying, and the getter returns the same
     * list.
     */
    public void setResourceTypes(List<String> resourceTypes) {
        this.resourceTypes = resourceTypes;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getSourceNodeName() {
        return sourceNodeName;
    }

    /**
     * Stored as plain text; it is not checked against any known node.
     */
    public void setSourceNodeName(String sourceNodeName) {
        this.sourceNodeName = sourceNodeName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Timestamp getOperationTime() {
        return operationTime;
    }

    /**
     * Timestamp is mutable and is stored without copying, so a caller that changes it afterwards
     * also changes this row.
     */
    public void setOperationTime(Timestamp operationTime) {
        this.operationTime = operationTime;
    }

    public String getClientAddress() {
        return clientAddress;
    }

    public void setClientAddress(String clientAddress) {
        this.clientAddress = clientAddress;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
