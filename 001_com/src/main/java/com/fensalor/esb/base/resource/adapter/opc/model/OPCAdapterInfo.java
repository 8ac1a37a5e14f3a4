/*
 * Holds the configuration of one OPC adapter: its logical ID and alias; the host, domain, account,
 * program ID and class ID used to reach the server; its groups; its history and real-time storage
 * settings; and a lifecycle status. Each getter carries @XmlElement, and the three lists are
 * wrapped in a parent element, so the object can be written to and read from XML through JAXB
 * using the matching setters. Status starts at INITILIZED, and isActive reports whether it has
 * reached STARTED. Groups are found by ID through getGroupByID, which scans whatever list the
 * groups field holds.
 */
package com.fensalor.esb.base.resource.adapter.opc.model;

import com.fensalor.esb.base.common.model.BaseModel;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.resource.adapter.opc.model.group.OPCGroupInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCHistoryStorageConfigInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCRealTimeStroageConfigInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnore;

@XmlRootElement(name = "OPCAdapterInfo")
/**
 * 简述 : 注意 一个物理的OPC Adapter server 存在多个逻辑的OPC server
 * 实际上对应 OPC Server中 Fensalor OPC的System 一个进程
 * 因此这个对象就是OPC Server 的 代理装备 以提供
 * 给本地请求备份信息
 */
public class OPCAdapterInfo extends BaseModel {

    @JsonIgnore
    private static final long serialVersionUID = 1L;

    // 逻辑ID 
    private String adapterID;

    private String adapterAlias;

    // 通讯相关
    private String host;
    private String domain;
    private String userName;
    private String passWord;
    private String progID;
    private String clsID;
    private String desc;

    /**
     * The constants are declared in lifecycle order, but isActive relies only on equality with
     * STARTED, not on that order.
     */
    public static enum OPCAdapterStatus implements Serializable {
        INITILIZED, // 初始化构造
        COMMITTED, // 已经添加到配置文件中
        STARTED; //已经启动运行中
    }

    /**
     * New instances begin as INITILIZED, so isActive stays false until status is set to STARTED.
     */
    private OPCAdapterStatus status = OPCAdapterStatus.INITILIZED;

    // declaredGroup
    private List<OPCGroupInfo> groups = new ArrayList<OPCGroupInfo>();

    // 针对历史数据的历史配置信息
    private List<OPCHistoryStorageConfigInfo> historyStorageConfigs = new ArrayList<>();

    // 针对当前数据的监听配置信息
    private List<OPCRealTimeStroageConfigInfo> realTimeStorageConfigs = new ArrayList<>();

    @XmlElement
    public String getAdapterID() {
        return adapterID;
    }

    public void setAdapterID(String adapterID) {
        this.adapterID = adapterID;
    }

    @XmlElement
    public String getHost() {
        return host;
    }

    @XmlElement
    public String getAdapterAlias() {
        return adapterAlias;
    }

    public void setAdapterAlias(String adapterAlias) {
        this.adapterAlias = adapterAlias;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @XmlElement
    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @XmlElement
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @XmlElement
    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    @XmlElement
    public String getProgID() {
        return progID;
    }

    public void setProgID(String progID) {
        this.progID = progID;
    }

    @XmlElement
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @XmlElement
    public String getClsID() {
        return clsID;
    }

    public void setClsID(String clsID) {
        this.clsID = clsID;
    }

    /**
     * Does a linear scan and returns the first group whose ID equals groupID, or null when none
     * matches or groupID is null. Each stored group must have a non-null ID, because equals is
     * called on it.
     */
    public OPCGroupInfo getGroupByID(String groupID) {
        Iterator<OPCGroupInfo> it = groups.iterator();
        while (it.hasNext()) {
            OPCGroupInfo opcGroupInfo = it.next();
            if (opcGroupInfo.getGroupID().equals(groupID)) {
                return opcGroupInfo;
            }
        }
        return null;
    }

    /**
     * Serialized as a groups element holding one group element per entry; the two storage lists
     * below use the same wrapper pattern.
     */
    @XmlElementWrapper(name = "groups")
    @XmlElement(name = "group")
    public List<OPCGroupInfo> getGroups() {
        return groups;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show up
     * here. Passing null makes getGroupByID throw.
     */
    public void setGroups(List<OPCGroupInfo> groups) {
        this.groups = groups;
    }

    @XmlElementWrapper(name = "historyStorageConfigs")
    @XmlElement(name = "historyStorageConfig")
    public List<OPCHistoryStorageConfigInfo> getHistoryStorageConfigs() {
        return historyStorageConfigs;
    }

    public void setHistoryStorageConfigs(List<OPCHistoryStorageConfigInfo> historyStorageConfigs) {
        this.historyStorageConfigs = historyStorageConfigs;
    }

    @XmlElementWrapper(name = "realTimeStorageConfigs")
    @XmlElement(name = "realTimeStorageConfig")
    public List<OPCRealTimeStroageConfigInfo> getRealTimeStorageConfigs() {
        return realTimeStorageConfigs;
    }

    public void setRealTimeStorageConfigs(List<OPCRealTimeStroageConfigInfo> realTimeStorageConfigs) {
        this.realTimeStorageConfigs = realTimeStorageConfigs;
    }

    /**
     * Derived from status: true for STARTED, false for INITILIZED and COMMITTED. It has no field
     * or setter of its own.
     */
    @XmlElement
    public boolean isActive() {
        return this.status.compareTo(OPCAdapterStatus.STARTED) == 0;
    }

    @XmlElement
    public OPCAdapterStatus getStatus() {
        return status;
    }

    public void setStatus(OPCAdapterStatus status) {
        this.status = status;
    }

    /**
     * Supplies CV_0 to the BaseModel hook as this model's component version.
     */
    @Override
    protected ComponentVersion initComponentVersion() {
        return ComponentVersion.CV_0;
    }

}
