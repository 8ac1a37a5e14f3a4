/*
 * Holds send-side WS-Security settings as a serializable JAXB bean rooted at wssOutputConfig. It
 * nests encryption, signature, username-token, SAML and timestamp settings, each as its own
 * element, next to an action string. Unlike WSSConfig, it does not create its nested objects
 * lazily, so any of them can be null. isAddWSS, which WSSConfig calls, depends only on the action.
 */
package com.fensalor.esb.base.resource.ws.model.security;

import com.fensalor.esb.base.util.lang.StringUtil;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="wssOutputConfig")
public class WSSOutputConfig implements Serializable{
    private static final long serialVersionUID = -5835046715651808861L;

    /**
     * 加密消息配置
     */
    private EncryptInfo encryptInfo;
    /**
     * 签名配置信息配置
     */
    private SignatureInfo signatureInfo;
    /**
     * 用户名称令牌配置
     */
    private UserNameTokenInfo userNameTokenInfo;
    /**
     * SAML配置
     */
    private SAMLInfo samlInfo;
    /**
     * 时间戳配置
     */
    private TimeStampInfo timeStampInfo;

    /**
     * 请求报文的全局Action
     */
    private String action;

    /**
     * Returns null when it was never set or the element was absent; callers must check before use.
     */
    @XmlElement(name = "userNameTokenInfo")
    public UserNameTokenInfo getUserNameTokenInfo() {
        return userNameTokenInfo;
    }

    public void setUserNameTokenInfo(UserNameTokenInfo userNameTokenInfo) {
        this.userNameTokenInfo = userNameTokenInfo;
    }

    @XmlElement(name = "action")
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Can be null; it is not created on access.
     */
    @XmlElement(name = "encryptInfo")
    public EncryptInfo getEncryptInfo() {
        return encryptInfo;
    }

    public void setEncryptInfo(EncryptInfo encrytInfo) {
        this.encryptInfo = encrytInfo;
    }

    @XmlElement(name = "signatureInfo")
    public SignatureInfo getSignatureInfo() {
        return signatureInfo;
    }

    public void setSignatureInfo(SignatureInfo signatureInfo) {
        this.signatureInfo = signatureInfo;
    }

    @XmlElement(name = "samlInfo")
    public SAMLInfo getSamlInfo() {
        return samlInfo;
    }

    public void setSamlInfo(SAMLInfo samlInfo) {
        this.samlInfo = samlInfo;
    }

    /**
     * Can be null when no timeStampInfo element was present.
     */
    @XmlElement(name = "timeStampInfo")
    public TimeStampInfo getTimeStampInfo() {
        return timeStampInfo;
    }

    public void setTimeStampInfo(TimeStampInfo timeStampInfo) {
        this.timeStampInfo = timeStampInfo;
    }

    /**
     * Returns true only when action is neither null nor empty by StringUtil.isNullOrEmpty. Setting
     * encryptInfo or signatureInfo without an action still gives false.
     */
    public boolean isAddWSS(){
        if (!StringUtil.isNullOrEmpty(action))
            return true;
        return false;
    }
}
