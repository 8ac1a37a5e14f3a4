/*
 * Holds receive-side WS-Security settings as a serializable JAXB bean rooted at wssInputConfig.
 * These include key store and trust store names with their aliases, private and public key
 * credentials, a user table in Properties, an action string, and a callback handler class name.
 * The two alias getters fall back to their store name when the alias is empty. isAddWSS depends
 * only on the action, so stores, keys or users alone do not turn it on.
 */
package com.fensalor.esb.base.resource.ws.model.security;

import com.fensalor.esb.base.util.lang.StringUtil;

import java.io.Serializable;
import java.util.Properties;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.persistence.annotations.CollectionTable;

@XmlRootElement(name="wssInputConfig")
public class WSSInputConfig implements Serializable{

    private static final long serialVersionUID = 1118006032410053566L;

    /**
     * 密钥库
     */
    private String keyStore;
    /**
     * 密钥库别名
     */
    private String keyStoreAlias;

    /**
     * 信任密钥库
     */
    private String trustKeyStore;
    /**
     * 信任密钥库别名
     */
    private String trustKeyStoreAlias;
    /**
     * 私钥别名
     */
    private String privateKeyAlias;
    /**
     * 私钥密码
     */
    private String privateKeyPassword;
    /**
     *公钥的别名
     */
    private String publicKeyAlias;
    /**
     * 公钥口令
     */
    private String publicKeyPassword;

    /**
     * 用户名和密码
     */
    private Properties users = new Properties();

    /**
     * 请求报文的全局Action
     */
    private String action;

    /**
     * 回调类
     */
    private String passwordCallbackHandlerClass;

    /**
     * Kept only as a class-name string; this class does not load it or check that it exists.
     */
    @XmlElement(name = "passwordCallbackHandlerClass")
    public String getPasswordCallbackHandlerClass() {
        return passwordCallbackHandlerClass;
    }
    public void setPasswordCallbackHandlerClass(
            String passwordCallbackHandlerClass) {
        this.passwordCallbackHandlerClass = passwordCallbackHandlerClass;
    }

    /**
     * Unlike the other getters, it carries no XmlElement annotation. If setUsers stored null, the
     * getter puts a new empty Properties in its place, so callers never get null.
     */
    @CollectionTable(
            name="users"
    )
    public Properties getUsers() {
        if (users == null) {
            users = new Properties();
        }
        return users;
    }

    public void setUsers(Properties users) {
        this.users = users;
    }

    @XmlElement(name = "keyStore")
    public String getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}
	
	/**
	 * Falls back to keyStore when the alias is null or empty. Example: keyStore "ks1" with alias
	 * "" returns "ks1".
	 */
	@XmlElement(name = "keyStoreAlias")
	public String getKeyStoreAlias() {
        if(keyStoreAlias == null || "".equals(keyStoreAlias))
            return keyStore;
		return keyStoreAlias;
	}

	public void setKeyStoreAlias(String keyStoreAlias) {
		this.keyStoreAlias = keyStoreAlias;
	}

	@XmlElement(name = "trustKeyStore")
	public String getTrustKeyStore() {
		return trustKeyStore;
	}

	public void setTrustKeyStore(String trustKeyStore) {
		this.trustKeyStore = trustKeyStore;
	}
	
	/**
	 * Same fallback as the key-store alias, but using trustKeyStore. Marshalling through this
	 * getter writes the derived value.
	 */
	@XmlElement(name = "trustKeyStoreAlias")
	public String getTrustKeyStoreAlias() {
        if(trustKeyStoreAlias == null || "".equals(trustKeyStoreAlias))
            return trustKeyStore;
		return trustKeyStoreAlias;
	}

	public void setTrustKeyStoreAlias(String trustKeyStoreAlias) {
		this.trustKeyStoreAlias = trustKeyStoreAlias;
	}

	@XmlElement(name = "privateKeyAlias")
    public String getPrivateKeyAlias() {
        return privateKeyAlias;
    }

    public void setPrivateKeyAlias(String privateKeyAlias) {
        this.privateKeyAlias = privateKeyAlias;
    }

    @XmlElement(name = "privateKeyPassword")
    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    public void setPrivateKeyPassword(String privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
    }

    @XmlElement(name = "publicKeyAlias")
    public String getPublicKeyAlias() {
        return publicKeyAlias;
    }

    public void setPublicKeyAlias(String publicKeyAlias) {
        this.publicKeyAlias = publicKeyAlias;
    }

    @XmlElement(name = "publicKeyPassword")
    public String getPublicKeyPassword() {
        return publicKeyPassword;
    }

    public void setPublicKeyPassword(String publicKeyPassword) {
        this.publicKeyPassword = publicKeyPassword;
    }

    @XmlElement(name = "action")
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * True only when StringUtil.isNullOrEmpty reports action as neither null nor empty. With every
     * other field set and no action, it still returns false.
     */
    public boolean isAddWSS() {
        if (!StringUtil.isNullOrEmpty(action))
            return true;
        return false;
    }
}
