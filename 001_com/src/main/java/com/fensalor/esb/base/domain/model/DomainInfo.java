/*
 * Holds one domain's state as a node in a domain tree, which JAXB maps to XML through its fields.
 * Each domain carries its server, its agents, a key-value property map and flags for parent
 * management, monitoring and reachability. The parent link is written to XML as the parent's id
 * rather than as a nested copy. The id must therefore be a valid XML ID, and the parent must
 * appear in the same document for unmarshalling to resolve it. addChildDomain and
 * removeChildDomain keep the child's parent link and this children list in step; the plain setters
 * do not.
 */
package com.fensalor.esb.base.domain.model;

import com.fensalor.esb.base.common.model.jaxb.MapValuesAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 域的状态的数据模型
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "domainInfo")
public class DomainInfo implements Serializable {
    private static final long serialVersionUID = 4545843208694793211L;

    /** 唯一ID */

    // NCName xs:id的处理，该Id必须为XMLNCName格式，使用如下注解
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    private String id;

    /** 域名 */
    private String name;

    /** 该域对应的服务器 */
    @XmlElement(name = "server")
    private ServerInfo serverInfo;

    /** 父域 */
    @XmlElement(required = true)
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    // 使用@XmlIDREF对它进行映射
    private DomainInfo parentDomain;

    /**
     * 是否被父域管理
     */
    private boolean manageByParent = true;

    /**
     * 是否已经建立监控通道
     */
    private boolean canOpenMonitor = false;

    /**
     * 是否能够从本地域到达该域
     */
    private boolean reachable = true;

    /** 子域 */
    private List<DomainInfo> childrenDomains = new ArrayList<DomainInfo>();

    /** 代理链表 */
    private List<AgentInfo> agents = new ArrayList<AgentInfo>();

    /**
     * 该域的属性，用Map以Key-Value的方式构成属性的集合
     */
    @XmlJavaTypeAdapter(MapValuesAdapter.class)
    @XmlElement(name = "domainProperty")
    private Map<String, String> domainProperty = new HashMap<String, String>();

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

    /**
     * The server is written to XML under the element name server rather than serverInfo.
     */
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo server) {
        this.serverInfo = server;
    }

    public List<DomainInfo> getChildrenDomains() {
        return childrenDomains;
    }

    /**
     * Replaces the list as a whole without setting any child's parent, unlike addChildDomain; the
     * given list is stored as is, so later changes to it show here.
     */
    public void setChildrenDomains(List<DomainInfo> childrenDomains) {
        this.childrenDomains = childrenDomains;
    }

    /**
     * Sets the parent before appending; nothing checks for duplicates, so adding the same child
     * twice lists it twice.
     */
    public void addChildDomain(DomainInfo childDomain) {
        childDomain.setParentDomain(this);
        this.childrenDomains.add(childDomain);
    }

    /**
     * Clears the child's parent even if it was not in this list; List.remove drops only the first
     * equal element, and DomainInfo does not override equals, so it matches by identity.
     */
    public void removeChildDomain(DomainInfo childDomain) {
        childDomain.setParentDomain(null);
        this.childrenDomains.remove(childDomain);
    }

    /**
     * Removes only the first matching entry; agents hold no link back to the domain, so nothing
     * else changes.
     */
    public void removeAgent(AgentInfo agentInfo) {
        this.agents.remove(agentInfo);
    }

    /**
     * Appends with no duplicate check; unlike addChildDomain, it sets no back-reference on the
     * agent.
     */
    public void addAgent(AgentInfo agentInfo) {
        this.agents.add(agentInfo);
    }

    public List<AgentInfo> getAgents() {
        return agents;
    }

    public void setAgents(List<AgentInfo> agents) {
        this.agents = agents;
    }

    public DomainInfo getParentDomain() {
        return parentDomain;
    }

    /**
     * Sets only this side of the link and leaves the parent's children list untouched; call
     * addChildDomain on the parent to keep both sides consistent.
     */
    public void setParentDomain(DomainInfo parentDomain) {
        this.parentDomain = parentDomain;
    }

    // 使用@XmlTransient来忽略该字段
    @XmlTransient
    public String getParentDomainId() {
        // Derived from parentDomain rather than stored, so it cannot go stale; it returns null for
        // a root domain that has no parent.
        if (parentDomain != null) {
            return parentDomain.getId();
        } else {
            return null;
        }
    }

    /**
     * Returns the live map, so callers add properties through it; MapValuesAdapter converts it
     * when it is written to XML as domainProperty.
     */
    public Map<String, String> getDomainProperty() {
        return domainProperty;
    }

    public void setDomainProperty(Map<String, String> domainProperty) {
        this.domainProperty = domainProperty;
    }

    public boolean isManageByParent() {
        return manageByParent;
    }

    public void setManageByParent(boolean manageByParent) {
        this.manageByParent = manageByParent;
    }

    /**
     * Defaults from field initialisation are: managed by parent true, monitor channel false,
     * reachable true.
     */
    public boolean isCanOpenMonitor() {
        return canOpenMonitor;
    }

    public void setCanOpenMonitor(boolean canOpenMonitor) {
        this.canOpenMonitor = canOpenMonitor;
    }

    public boolean isReachable() {
        return reachable;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }
}
