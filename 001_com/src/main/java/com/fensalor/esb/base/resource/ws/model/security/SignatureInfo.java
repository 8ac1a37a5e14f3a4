/*
 * Carries the signing settings that WSSOutputConfig holds: the key alias and password, the
 * certificate configuration and its alias, the key identifier type, the signature algorithm and
 * canonicalization, the parts to sign, and a certificate-validation flag. It is a serializable
 * JAXB bean rooted at signatureInfo, with one element per getter. The certificate-alias getter is
 * the only one that derives a value; it falls back to the certificate configuration in the same
 * way as EncryptInfo.
 */
package com.fensalor.esb.base.resource.ws.model.security;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "signatureInfo")
public class SignatureInfo implements Serializable {

    /**
     * 序列号
     */
    private static final long serialVersionUID = 3238629414205445659L;

    /**
     * 验证密钥别名
     */
    private String keyAlias;
    
    /**
     * 验证密钥密码
     */
    private String keyPassword;
    
    /***
     * 属性文件中的alias
     */
    private String signatureCertificateConfig;

    /**
     * 别名
     */
    private String signatureCertificateConfigAlias;

    /**
     * 秘钥标识类型
     */
    private String keyIdentifierType;

    /**
     * 签名算法
     */
    private String signatureAlgorithm;
    
    /**
     * 签名验证证书验证
     */
    private boolean singleCertificateValidate;
    
    /**
     * 签名规范化
     */
    private String signatureCanonicalization;

    /**
     * 签名部分
     */
    private String parts;
    /**
     * 属性文件
     */
    private String propertyFileRelativePath;
    
    /**
     * Kept as given, with no path resolution or existence check here.
     */
    @XmlElement(name = "propertyFileRelativePath")
	public String getPropertyFileRelativePath() {
		return propertyFileRelativePath;
	}

	public void setPropertyFileRelativePath(String propertyFileRelativePath) {
		this.propertyFileRelativePath = propertyFileRelativePath;
	}
	
    @XmlElement(name = "keyAlias")
	public String getKeyAlias() {
		return keyAlias;
	}

	public void setKeyAlias(String keyAlias) {
		this.keyAlias = keyAlias;
	}

    /**
     * Kept and marshalled as a plain string next to the other elements.
     */
    @XmlElement(name = "keyPassword")
	public String getKeyPassword() {
		return keyPassword;
	}

	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	@XmlElement(name = "signatureCanonicalization")
	public String getSignatureCanonicalization() {
		return signatureCanonicalization;
	}

	public void setSignatureCanonicalization(String signatureCanonicalization) {
		this.signatureCanonicalization = signatureCanonicalization;
	}

	/**
	 * Also the fallback for getSignatureCertificateConfigAlias.
	 */
	@XmlElement(name = "signatureCertificateConfig")
    public String getSignatureCertificateConfig() {
        return signatureCertificateConfig;
    }

    public void setSignatureCertificateConfig(String signatureCertificateConfig) {
        this.signatureCertificateConfig = signatureCertificateConfig;
    }

    /**
     * An alias that is null or empty yields signatureCertificateConfig. Example: config "c" with
     * alias null returns "c". Because marshalling reads this getter, the derived value is what
     * gets written to XML.
     */
    @XmlElement(name = "signatureCertificateConfigAlias")
    public String getSignatureCertificateConfigAlias() {
        if (signatureCertificateConfigAlias == null || "".equals(signatureCertificateConfigAlias))
            return signatureCertificateConfig;
        return signatureCertificateConfigAlias;
    }

    /**
     * Clearing the alias makes the getter fall back again; it does not make it return empty.
     */
    public void setSignatureCertificateConfigAlias(String signatureCertificateConfigAlias) {
        this.signatureCertificateConfigAlias = signatureCertificateConfigAlias;
    }

    @XmlElement(name = "keyIdentifierType")
    public String getKeyIdentifierType() {
        return keyIdentifierType;
    }

    public void setKeyIdentifierType(String keyIdentifierType) {
        this.keyIdentifierType = keyIdentifierType;
    }

    @XmlElement(name = "signatureAlgorithm")
    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * Primitive boolean, so it is false when the element is missing.
     */
    @XmlElement(name = "singleCertificateValidate")
    public boolean isSingleCertificateValidate() {
		return singleCertificateValidate;
	}

	public void setSingleCertificateValidate(boolean singleCertificateValidate) {
		this.singleCertificateValidate = singleCertificateValidate;
	}

	/**
	 * A single unparsed string.
	 */
	@XmlElement(name = "parts")
    public String getParts() {
        return parts;
    }

    public void setParts(String parts) {
        this.parts = parts;
    }
}
