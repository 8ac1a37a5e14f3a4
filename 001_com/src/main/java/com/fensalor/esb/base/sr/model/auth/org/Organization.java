/*
 * Serializable row model for SR_ORGANIZATION. Organizations form a tree through parentId, which
 * holds the parent's id, so walking upward means looking up each parentId in turn. The contacts
 * and orgOperations fields are not columns of the row: they start null, and orgOperations holds
 * what the current user may do to this organization.
 */
package com.fensalor.esb.base.sr.model.auth.org;

import com.fensalor.esb.base.sr.model.auth.Contact;
import com.fensalor.esb.base.sr.model.auth.SROperations;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * 组织机构, 对应表 SR_ORGANIZATION, 以 PARENT_ID 构成树 (根的 PARENT_ID 为 "0").
 */
public class Organization implements Serializable {

	private static final long serialVersionUID = -5506983862041783693L;

	/**
	 * 组织机构id (ORG_ID)
	 */
	private String id;

	/**
	 * 上级组织机构id (PARENT_ID)
	 */
	private String parentId;

	/**
	 * 组织机构代码 (ORG_CODE)
	 */
	private String orgCode;

	/**
	 * 名称 (NAME)
	 */
	private String name;

	/**
	 * 排序序号 (ORG_INDEX)
	 */
	private int index;

	/**
	 * 描述 (DESCRIPTION)
	 */
	private String description;

	/**
	 * 联系方式
	 */
	private List<Contact> contacts;

	/**
	 * 当前用户对该组织机构可做的操作
	 */
	private Set<SROperations> orgOperations;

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

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sort position; a primitive int, so it reads 0 rather than null when never set.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	/**
	 * May return null, since the field has no initial set; the set is returned by reference, not
	 * copied.
	 */
	public Set<SROperations> getOrgOperations() {
		return orgOperations;
	}

	public void setOrgOperations(Set<SROperations> orgOperations) {
		this.orgOperations = orgOperations;
	}

}
