/*
 * A Serializable bean for the domain operation log that serves two roles. As a stored row it uses
 * logId, operationType, operationTime and detail. As a query it carries the operationTypes list
 * and the text criteria. Nothing is validated: logId stays 0 and every other property stays null
 * until it is set.
 */
package com.fensalor.esb.base.monitor.model;

import com.fensalor.esb.base.log.DomainType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * 域操作日志: a row of the domain log, and also the query filter of IDomainLogManager
 * (operationTypes, domainName, nodeName, routerName, clientAddress, userName).
 */
public class DomainLogInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 日志ID */
    private int logId;
    /** 操作类型 */
    private DomainType operationType;
    /** 查询条件: 操作类型名称列表 (any of them matches) */
    private List<String> operationTypes;
    /** 域名 */
    private String domainName;
    /** 节点名 */
    private String nodeName;
    /** 路由名 */
    private String routerName;
    /** 操作用户 */
    private String userName;
    /** 操作时间 */
    private Timestamp operationTime;
    /** 客户端地址 */
    private String clientAddress;
    /** 详细信息 */
    private String detail;

    public int getLogId() {
        return logId;
    }

    /**
     * An int, so 0 stands for an unset id; no negative or duplicate check is made.
     */
    public void setLogId(int logId) {
        this.logId = logId;
    }

    /**
     * The single type of one stored row, separate from the operationTypes list used for querying.
     */
    public DomainType getOperationType() {
        return operationType;
    }

    public void setOperationType(DomainType operationType) {
        this.operationType = operationType;
    }

    /**
     * Returns the held list itself, so changes the caller makes appear in this object.
     */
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

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getRouterName() {
        return routerName;
    }

    public void setRouterName(String routerName) {
        this.routerName = routerName;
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
