/*
 * Holds the reliable-messaging settings for a web service endpoint as a serializable JAXB bean
 * whose XML root is wsrm-config. Each setting is read and written through its getter/setter pair,
 * and the XML element names come from the getter annotations, not the field names. Every field
 * starts with a default, so a document that leaves out an element keeps that default after
 * unmarshalling.
 */
package com.fensalor.esb.base.resource.ws.model.rm;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "wsrm-config")
public class WSRMConfig implements Serializable {
    /**
     * 序列号
     */
    private static final long serialVersionUID = -970061825800776481L;
    /**
     * WSRM协议版本号
     */
    private String versionOfWSRM = "WS-ReliableMessaging1.0";
    /**
     * 消息传递顺序性
     */
    private boolean transportMsgByOrder = false;

    /**
     *通讯质量
     */
    private String serviceQuality ="unmanagedAndnonpersistent";

    /**
     * 解耦端点
     */
    private String decoupledEndpoint = "";

    /**
     * 数据源名称
     */
    private String dataSourceName = "";
    
    /**
     * 最大重试次数
     */
    private int maxRetryCount = 5;
    
    /**
     * Defaults to 5 when the element is absent; nothing checks the range, so zero or negative
     * counts are stored as given.
     */
    @XmlElement(name="max-retry-count")
    public int getMaxRetryCount() {
		return maxRetryCount;
	}
	public void setMaxRetryCount(int maxRetryCount) {
		this.maxRetryCount = maxRetryCount;
	}

	/**
	 * The element name mixes camel case and a hyphen (dataSource-name), and the XML must match it
	 * exactly.
	 */
	@XmlElement(name="dataSource-name")
    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    @XmlElement(name="decoupled-endpoint")
    public String getDecoupledEndpoint() {
        return decoupledEndpoint;
    }

    public void setDecoupledEndpoint(String decoupledEndpoint) {
        this.decoupledEndpoint = decoupledEndpoint;
    }

    /**
     * Maps to the rm-version element; unless it is set, it returns WS-ReliableMessaging1.0.
     */
    @XmlElement(name="rm-version")
    public String getVersionOfWSRM() {
        return versionOfWSRM;
    }

    public void setVersionOfWSRM(String versionOfWSRM) {
        this.versionOfWSRM = versionOfWSRM;
    }

    @XmlElement(name="transport-msg-by-order")
    public boolean isTransportMsgByOrder() {
        return transportMsgByOrder;
    }

    public void setTransportMsgByOrder(boolean transportMsgByOrder) {
        this.transportMsgByOrder = transportMsgByOrder;
    }
    
    @XmlElement(name="service-quality")
    public String getServiceQuality() {
		return serviceQuality;
	}
    
    public void setServiceQuality(String serviceQuality) {
		this.serviceQuality = serviceQuality;
	}
}
