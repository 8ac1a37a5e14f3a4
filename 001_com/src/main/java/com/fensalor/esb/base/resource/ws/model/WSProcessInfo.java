/*
 * Holds the publishing settings of a process exposed as a web service, mapped to XML by JAXB on
 * top of the inherited common fields. Besides the attachment and contract-first flags, the
 * contract content and the endpoint name, it carries a lazily created WSDescription. It also
 * carries a list of SOAP header definitions, each a nested name, type and namespace. The
 * constructor marks the instance as PROCESS.
 */
package com.fensalor.esb.base.resource.ws.model;

import com.fensalor.esb.base.common.PrimaryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>
 * WebService-BPEL配置信息
 * </p>
 */
@XmlRootElement(name = "ws-process-info")
public class WSProcessInfo extends WSCommInfo {
    private static final long serialVersionUID = 6526644094546707954L;

    /** 是否包含附件 */
    private boolean hasAttachment;

    /** WS描述信息 */
    private WSDescription wsDescription;

    /** 是否契约优先 */
    private boolean contractFirst;

    private String contractContent;

    /** 发布指定一个服务端点，用于针对这个端点名来生成wsdl文档。 */
    private String endpointName;

    /** SOAP头 */
    private List<SOAPHeader> headers = new ArrayList<SOAPHeader>();

    /**
     * Runs after super(), so a new instance carries the PROCESS type unless a setter later
     * replaces it.
     */
    public WSProcessInfo() {
        super();
        this.setServiceType(WebServiceType.PROCESS);
    }

    /**
     * 判断是否存在附件
     */
    @XmlElement(name = "has-attachment")
    public boolean isHasAttachment() {
        return hasAttachment;
    }

    /**
     * 设置附件状态
     */
    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    /**
     * 获取Web service描述信息
     */
    @XmlElement(name = "ws-description")
    public WSDescription getWsDescription() {
        // Creating the description on first read spares callers a null check and makes marshalling
        // emit it even when it was never set.
        if (wsDescription == null) {
            wsDescription = new WSDescription();
        }
        return wsDescription;
    }

    /**
     * 设置Web service描述信息
     */
    public void setWsDescription(WSDescription wsDescription) {
        this.wsDescription = wsDescription;
    }

    /**
     * JAXB writes each list item as its own ws-header element. The stored list is returned as it
     * is, so adding to it changes this object, and setHeaders keeps the caller's list without
     * copying it.
     */
    @XmlElement(name = "ws-header")
    public List<SOAPHeader> getHeaders() {
        return headers;
    }

    public void setHeaders(List<SOAPHeader> headers) {
        this.headers = headers;
    }

    /**
     * Being static, this class can be created without a WSProcessInfo instance, which JAXB needs
     * in order to build one for each header it reads.
     */
    public static class SOAPHeader implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;

        private PrimaryType type;

        /** 命名空间 */
        private String namespace;

        @XmlElement(name = "namespace")
        public String getNamespace() {
            return namespace;
        }

        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }

        @XmlElement(name = "type")
        public PrimaryType getType() {
            return type;
        }

        public void setType(PrimaryType type) {
            this.type = type;
        }

        @XmlElement(name = "name")
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The element name differs from the property name, and stored XML binds only to the name
     * written here, as with endPoint below.
     */
    @XmlElement(name = "isContractFirst")
    public boolean isContractFirst() {
        return contractFirst;
    }

    public void setContractFirst(boolean contractFirst) {
        this.contractFirst = contractFirst;
    }

    @XmlElement(name = "contractContent")
    public String getContractContent() {
        return contractContent;
    }

    public void setContractContent(String contractContent) {
        this.contractContent = contractContent;
    }

    @XmlElement(name = "endPoint")
    public String getEndpointName() {
        return endpointName;
    }

    public void setEndpointName(String endpointName) {
        this.endpointName = endpointName;
    }

}
