/*
 * Holds the account version that JAXB reads from an Account element.
 */
package com.fensalor.esb.base.resource.adapter.k3cloud.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * K3账套信息，由K3 WebService返回的Account元素反序列化得到。
 */
@XmlRootElement(name = "Account")
public class K3AccountInfo implements Serializable {

	private static final long serialVersionUID = 3641795304621751320L;

	/**
	 * 账套版本
	 */
	private String version;

	/**
	 * The annotation sits on the getter, so JAXB binds the Version element through this getter and
	 * the matching setter.
	 */
	@XmlElement(name = "Version")
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
