/*
 * Describes a web service agent as a JAXB-mapped bean extending the common service info. It
 * records the original service's WSDL address, name, ID, router name and description, plus WSDL
 * details, a user ID, the WSDL checksum bytes and a transparent proxy flag. The constructor marks
 * the instance as AGENT. Apart from the lazily created WSDL info, each getter returns the stored
 * value as it is.
 */
package com.fensalor.esb.base.resource.ws.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ws-agent-info")
public class WSAgentInfo extends WSCommInfo {

    private static final long serialVersionUID = -390586065597963338L;

    /** WSDL的URL地址 **/
    private String originalWsdlURL;

    private String originalServiceName;

    /** 原服务id */
    private String originalServiceId;

    /** 原来所在容器 */
    private String originalRouterName;

    private String originalWSDescription;

    /** WSDL文件信息 **/
    private WSDLInfo wsdlInfo;

    /** 用户名称 */
    private String userId;

    /** wsdl的MD5码 **/
    private byte[] wsdlMD5Code;

    private boolean transparentProxy;

    /**
     * Set after super(), so a new agent config carries the AGENT type from the start.
     */
    public WSAgentInfo() {
        super();
        this.setServiceType(WebServiceType.AGENT);
    }

    /**
     * Element names here mix camelCase and hyphenated forms. Stored XML binds only to the exact
     * names written, so renaming one means that value is not filled when older documents are read.
     */
    @XmlElement(name = "originalWsdlURL")
    public String getOriginalWsdlURL() {
        return originalWsdlURL;
    }

    public void setOriginalWsdlURL(String originalWsdlURL) {
        this.originalWsdlURL = originalWsdlURL;
    }

    @XmlElement(name = "originalServiceName")
    public String getOriginalServiceName() {
        return originalServiceName;
    }

    public void setOriginalServiceName(String originalServiceName) {
        this.originalServiceName = originalServiceName;
    }

    @XmlElement(name = "original-service-id")
    public String getOriginalServiceId() {
        return originalServiceId;
    }

    public void setOriginalServiceId(String originalServiceId) {
        this.originalServiceId = originalServiceId;
    }

    @XmlElement(name = "original-router-name")
    public String getOriginalRouterName() {
        return originalRouterName;
    }

    public void setOriginalRouterName(String originalRouterName) {
        this.originalRouterName = originalRouterName;
    }

    @XmlElement(name = "original-ws-description")
    public String getOriginalWSDescription() {
        return originalWSDescription;
    }

    public void setOriginalWSDescription(String originalWSDescription) {
        this.originalWSDescription = originalWSDescription;
    }

    /**
     * Never returns null: an empty WSDLInfo is created on first read, which also makes marshalling
     * emit the element.
     */
    @XmlElement(name = "wsdl-info")
    public WSDLInfo getWsdlInfo() {
        if (wsdlInfo == null) {
            wsdlInfo = new WSDLInfo();
        }
        return wsdlInfo;
    }

    public void setWsdlInfo(WSDLInfo wsdlInfo) {
        this.wsdlInfo = wsdlInfo;
    }

    @XmlElement(name = "userId")
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @XmlElement(name = "wsdlMD5Code")
    public byte[] getWsdlMD5Code() {
        return wsdlMD5Code;
    }

    public void setWsdlMD5Code(byte[] wsdlMD5Code) {
        this.wsdlMD5Code = wsdlMD5Code;
    }

    /**
     * As a primitive this flag defaults to false and, unlike the null-able strings, is written on
     * every marshal.
     */
    @XmlElement(name = "transparentProxy")
    public boolean isTransparentProxy() {
        return transparentProxy;
    }

    public void setTransparentProxy(boolean transparentProxy) {
        this.transparentProxy = transparentProxy;
    }

}
