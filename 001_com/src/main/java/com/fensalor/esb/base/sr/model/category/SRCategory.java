/*
 * Serializable row model for SR_CATEGORY. Categories form a tree through parentId, the id of the
 * parent category; each node stores only its parent, so finding a node's children means searching
 * for entries whose parentId matches. All four fields are Strings that start null.
 */
package com.fensalor.esb.base.sr.model.category;

import java.io.Serializable;

/**
 * 服务分类, 对应表 SR_CATEGORY, 以 PARENT_ID 构成树 (根的 PARENT_ID 为 "0").
 */
public class SRCategory implements Serializable {

	private static final long serialVersionUID = -6305017728747566156L;

	/**
	 * 分类id (CATEGORY_ID)
	 */
	private String id;

	/**
	 * 上级分类id (PARENT_ID)
	 */
	private String parentId;

	/**
	 * 名称 (NAME)
	 */
	private String name;

	/**
	 * 描述 (DESCRIPTION)
	 */
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
