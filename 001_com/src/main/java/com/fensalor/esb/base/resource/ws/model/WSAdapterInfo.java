/*
 * Describes a web service adapter as a JAXB-mapped bean on top of the inherited common service
 * fields: the source address, a flag and config for removing the WSS header, the WSDL checksum
 * bytes and the WSDL details. The constructor tags the instance as ADAPTER. The two object-valued
 * getters create empty objects on first read, so callers and JAXB marshalling get a non-null
 * value.
 */
package com.fensalor.esb.base.resource.ws.model;

import com.fensalor.esb.base.resource.ws.model.security.WSSConfig;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>
 * WebService适配器配置信息
 * </p>
 */
@XmlRootElement(name = "ws-adapter-info")
public class WSAdapterInfo extends WSCommInfo {
    private static final long serialVersionUID = -6689211835710707700L;

    /** 原WS地址 */
    private String originalURL;

    /** 是否去掉了wss **/
    private boolean removeWSSHeader;

    /** wsdl的MD5码 **/
    private byte[] wsdlMD5Code;

    /** WSDL文件信息 **/
    private WSDLInfo wsdlInfo;

    private WSSConfig removeWSSConfig;

    /**
     * Runs after super(), so a new instance carries the ADAPTER type unless a setter changes it
     * later.
     */
    public WSAdapterInfo() {
        super();
        this.setServiceType(WebServiceType.ADAPTER);
    }

    /**
     * 获取原WS地址
     */
    @XmlElement(name = "original-url")
    public String getOriginalURL() {
        return originalURL;
    }

    /**
     * 设置原WS地址
     */
    public void setOriginalURL(String originalURL) {
        this.originalURL = originalURL;
    }

    /**
     * 判断是否去掉WSS安全头
     */
    @XmlElement(name = "is-remove-wss-header")
    public boolean isRemoveWSSHeader() {
        return removeWSSHeader;
    }

    /**
     * 设置是否去掉WSS安全头
     */
    public void setRemoveWSSHeader(boolean removeWSSHeader) {
        this.removeWSSHeader = removeWSSHeader;
    }

    /**
     * JAXB writes a byte array as base64 text inside this element.
     */
    @XmlElement(name = "wsdlMD5Code")
    public byte[] getWsdlMD5Code() {
        return wsdlMD5Code;
    }

    public void setWsdlMD5Code(byte[] wsdlMD5Code) {
        this.wsdlMD5Code = wsdlMD5Code;
    }

    /**
     * Creating an empty WSDLInfo here means the element is written even when nothing was set,
     * because marshalling calls this getter.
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

    /**
     * Same lazy creation as the WSDL info, so this config element also appears in every marshalled
     * adapter.
     */
    @XmlElement(name = "remove-wss-config")
    public WSSConfig getRemoveWSSConfig() {
        if (removeWSSConfig == null) {
            removeWSSConfig = new WSSConfig();
        }
        return removeWSSConfig;
    }

    public void setRemoveWSSConfig(WSSConfig removeWSSConfig) {
        this.removeWSSConfig = removeWSSConfig;
    }

}
