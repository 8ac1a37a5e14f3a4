/*
 * Gathers the settings shared by every kind of web service definition. These are the identity (ID,
 * name, description), the catalog path, the published service name, the service type, the cluster
 * attribute, and the startup and load settings (whether to start with the ESB, the start delay and
 * the weight). The getters marked @Override supply RunnableResource. categoryPath, serviceName and
 * serviceType belong only to this class. Each subclass fixes serviceType in its constructor, as
 * WSDBInfo sets DB, and JAXB writes each getter under a hyphenated element name inside the
 * subclass's root element.
 */
package com.fensalor.esb.base.resource.ws.model;

import com.fensalor.esb.base.common.model.ClusterAttribute;
import com.fensalor.esb.base.common.model.RunnableResource;

import javax.xml.bind.annotation.XmlElement;

/**
 * <p>
 * WebService配置信息的公共部分：流程服务、外部服务适配、SR服务代理和数据库服务共用。
 * </p>
 */
public abstract class WSCommInfo implements RunnableResource {

    /**
     * The class has no root element of its own, so it is only marshalled as part of a concrete
     * subclass.
     */
    private static final long serialVersionUID = -4251093878146902381L;

    /**
     * WebService ID
     */
    private String id;

    /**
     * WebService名称
     */
    private String name;

    /**
     * 描述
     */
    private String description;

    /**
     * 所在目录路径
     */
    private String categoryPath;

    /**
     * 发布的服务名
     */
    private String serviceName;

    /**
     * WebService类型，由各子类在构造时设定
     */
    private WebServiceType serviceType;

    /**
     * 集群属性
     */
    private ClusterAttribute clusterAttribute;

    /**
     * 是否随ESB启动
     */
    private boolean startWithESB;

    /**
     * 启动延时
     */
    private int startDelay;

    /**
     * 权重
     */
    private int weight;

    @Override
    @XmlElement(name = "id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    @XmlElement(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    @XmlElement(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Not part of RunnableResource, so only code that knows the class as a WSCommInfo can read it.
     */
    @XmlElement(name = "category-path")
    public String getCategoryPath() {
        return categoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    @XmlElement(name = "service-name")
    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Null until a subclass constructor or a caller sets it. The setter is public, so the type
     * chosen by the constructor can still be overwritten.
     */
    @XmlElement(name = "service-type")
    public WebServiceType getServiceType() {
        return serviceType;
    }

    /**
     * Changing the type after construction makes the value disagree with the concrete subclass,
     * for example a WSDBInfo whose type is no longer DB.
     */
    public void setServiceType(WebServiceType serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    @XmlElement(name = "cluster-attribute")
    public ClusterAttribute getClusterAttribute() {
        return clusterAttribute;
    }

    public void setClusterAttribute(ClusterAttribute clusterAttribute) {
        this.clusterAttribute = clusterAttribute;
    }

    @Override
    @XmlElement(name = "start-with-esb")
    public boolean isStartWithESB() {
        return startWithESB;
    }

    public void setStartWithESB(boolean startWithESB) {
        this.startWithESB = startWithESB;
    }

    /**
     * A primitive int, so an unset delay reads as 0. No unit or range is enforced here.
     */
    @Override
    @XmlElement(name = "start-delay")
    public int getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }

    /**
     * An unset weight reads as 0. Nothing here requires it to be positive.
     */
    @Override
    @XmlElement(name = "weight")
    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
