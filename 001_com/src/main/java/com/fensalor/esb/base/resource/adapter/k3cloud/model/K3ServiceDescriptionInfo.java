/*
 * Holds the category id and service type that JAXB reads from a ServiceDecription element.
 */
package com.fensalor.esb.base.resource.adapter.k3cloud.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * K3服务描述，由K3 WebService返回的ServiceDecription元素反序列化得到。
 */
@XmlRootElement(name = "ServiceDecription")
public class K3ServiceDescriptionInfo implements Serializable {

	private static final long serialVersionUID = -2870139412266874618L;

	/**
	 * 所属服务分类的ID，对应K3ServiceCategoryInfo的CategoryId
	 */
	private String categroyId;

	/**
	 * 服务类型
	 */
	private String serviceType;

	/**
	 * Binds the CategoryId element to the property categroyId; the getter and setter names must
	 * stay paired for JAXB to see one property.
	 */
	@XmlElement(name = "CategoryId")
	public String getCategroyId() {
		return categroyId;
	}

	public void setCategroyId(String categroyId) {
		this.categroyId = categroyId;
	}

	/**
	 * Stored as the element's text; it is not mapped to any enum here.
	 */
	@XmlElement(name = "ServiceType")
	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
}
