/*
 * Serializable id-and-type pair naming one resource a permission applies to; the no-argument
 * constructor leaves both null for filling through setters, and the other constructor sets both at
 * once.
 */
package com.fensalor.esb.base.sr.model.auth;

import java.io.Serializable;

/**
 * 权限所作用的资源: 资源id与资源类型 (SR_PERMISSION 的 RESOURCE_ID, RESOURCE_TYPE).
 */
public class Resource implements Serializable {

	private static final long serialVersionUID = -9121327427184679459L;

	/**
	 * 资源id
	 */
	private String id;

	/**
	 * 资源类型
	 */
	private ResourceType type;

	public Resource() {
	}

	public Resource(String id, ResourceType type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ResourceType getType() {
		return type;
	}

	public void setType(ResourceType type) {
		this.type = type;
	}

}
