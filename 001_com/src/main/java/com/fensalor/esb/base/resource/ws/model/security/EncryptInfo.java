/*
 * Carries the encryption settings that WSSOutputConfig holds: the certificate configuration and
 * its alias, the key identifier type, the names of the symmetric and key algorithms, the message
 * parts to encrypt, and key credentials. It is a serializable JAXB bean rooted at encryptInfo,
 * with one element per getter. Every getter but one returns its field unchanged. The
 * certificate-alias getter derives its value and falls back to the certificate configuration when
 * no alias is set.
 */
package com.fensalor.esb.base.resource.ws.model.security;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "encryptInfo")
public class EncryptInfo  implements Serializable{

    /**
     * 序列号
     */
    private static final long serialVersionUID = -885096293734476320L;

    /**
     * 属性文件中的alias
     */
    private String encryptCertificateConfig;

    /**
     * 别名
     */
    private String encryptCertificateConfigAlias;

    /**
     * 秘钥标识类型
     */
    private String keyIdentifierType;

    /**
     * 加密算法
     */
    private String symmEncodeAlgorithm;
    /**
     * 加密秘钥算法
     */
    private String keyEncodeAlgorithm;

    /**
     * 加密部分
     */
    private String parts;
    
    /**
     * 验证密钥别名
     */
    private String keyAlias;
    
    /**
     * 验证密钥密码
     */
    private String keyPassword;
    
    /**
     * 是否创建加密密钥
     */
    private boolean createEncryptKey;
    /**
     * 加密规范化
     */
    private String encryptionCanonicalization;
    
    /**
     * 嵌入证书密钥库
     */
    private String embeddedKeyName;
    
    /**
     * 嵌入证书密钥口令
     */
    private String embeddedKeyPassword;
    /**
     * 属性文件
     */
    private String propertyFileRelativePath;
	/**
	 * Stored as given; this class neither resolves the path nor checks that the file exists.
	 */
	@XmlElement(name = "propertyFileRelativePath")
	public String getPropertyFileRelativePath() {
		return propertyFileRelativePath;
	}
	public void setPropertyFileRelativePath(String propertyFileRelativePath) {
		this.propertyFileRelativePath = propertyFileRelativePath;
	}

	/**
	 * Primitive boolean, so an absent element unmarshals to false and there is no separate "unset"
	 * state.
	 */
	@XmlElement(name = "createEncryptKey")
	public boolean isCreateEncryptKey() {
		return createEncryptKey;
	}

	public void setCreateEncryptKey(boolean createEncryptKey) {
		this.createEncryptKey = createEncryptKey;
	}

	@XmlElement(name = "encryptionCanonicalization")
	public String getEncryptionCanonicalization() {
		return encryptionCanonicalization;
	}

	public void setEncryptionCanonicalization(String encryptionCanonicalization) {
		this.encryptionCanonicalization = encryptionCanonicalization;
	}

	@XmlElement(name = "embeddedKeyName")
	public String getEmbeddedKeyName() {
		return embeddedKeyName;
	}

	public void setEmbeddedKeyName(String embeddedKeyName) {
		this.embeddedKeyName = embeddedKeyName;
	}

	@XmlElement(name = "embeddedKeyPassword")
	public String getEmbeddedKeyPassword() {
		return embeddedKeyPassword;
	}

	public void setEmbeddedKeyPassword(String embeddedKeyPassword) {
		this.embeddedKeyPassword = embeddedKeyPassword;
	}

	@XmlElement(name = "keyAlias")
	public String getKeyAlias() {
		return keyAlias;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

	/**
	 * Kept and marshalled as a plain string, like every other element of this bean.
	 */
	@XmlElement(name = "keyPassword")
	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	/**
	 * This value doubles as the fallback for getEncryptCertificateConfigAlias.
	 */
	@XmlElement(name = "encryptCertificateConfig")
    public String getEncryptCertificateConfig() {
        return encryptCertificateConfig;
    }

    public void setEncryptCertificateConfig(String encryptCertificateConfig) {
        this.encryptCertificateConfig = encryptCertificateConfig;
    }

    /**
     * Returns encryptCertificateConfig when the alias is null or empty. Example: config "a" with
     * alias "" returns "a", and alias "b" returns "b". JAXB marshals through this getter, so a
     * re-marshalled document carries the fallback value under encryptCertificateConfigAlias even
     * when the field is empty.
     */
    @XmlElement(name = "encryptCertificateConfigAlias")
    public String getEncryptCertificateConfigAlias() {
        if (encryptCertificateConfigAlias == null || "".equals(encryptCertificateConfigAlias))
            return encryptCertificateConfig;
        return encryptCertificateConfigAlias;
    }

    /**
     * Setting null or an empty string does not blank what the getter returns; it switches the
     * getter back to the certificate configuration.
     */
    public void setEncryptCertificateConfigAlias(String encryptCertificateConfigAlias) {
        this.encryptCertificateConfigAlias = encryptCertificateConfigAlias;
    }

    @XmlElement(name = "keyIdentifierType")
    public String getKeyIdentifierType() {
        return keyIdentifierType;
    }

    public void setKeyIdentifierType(String keyIdentifierType) {
        this.keyIdentifierType = keyIdentifierType;
    }

    @XmlElement(name = "symmEncodeAlgorithm")
    public String getSymmEncodeAlgorithm() {
        return symmEncodeAlgorithm;
    }

    public void setSymmEncodeAlgorithm(String symmEncodeAlgorithm) {
        this.symmEncodeAlgorithm = symmEncodeAlgorithm;
    }
    @XmlElement(name = "keyEncodeAlgorithm")
    public String getKeyEncodeAlgorithm() {
		return keyEncodeAlgorithm;
	}

	public void setKeyEncodeAlgorithm(String keyEncodeAlgorithm) {
		this.keyEncodeAlgorithm = keyEncodeAlgorithm;
	}

	/**
	 * A single string; this class does not split or parse it.
	 */
	@XmlElement(name = "parts")
    public String getParts() {
        return parts;
    }

    public void setParts(String parts) {
        this.parts = parts;
    }

}
