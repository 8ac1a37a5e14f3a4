/*
 * Serializable row model for SR_ROLE with id, name and description, plus roleOperations, a set of
 * SROperations for the current user that is not a column. That set starts null, and its accessors
 * store and return it by reference, so a caller must check for null before iterating.
 */
package com.fensalor.esb.base.sr.model.auth.role;

import com.fensalor.esb.base.sr.model.auth.SROperations;

import java.io.Serializable;
import java.util.Set;

/**
 * 角色, 对应表 SR_ROLE.
 */
public class Role implements Serializable {

	private static final long serialVersionUID = -8254380381656677180L;

	/**
	 * 角色id (ROLE_ID)
	 */
	private String id;

	/**
	 * 角色名 (NAME)
	 */
	private String roleName;

	/**
	 * 描述 (DESCRIPTION)
	 */
	private String description;

	/**
	 * 当前用户对该角色可做的操作
	 */
	private Set<SROperations> roleOperations;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set<SROperations> getRoleOperations() {
		return roleOperations;
	}

	public void setRoleOperations(Set<SROperations> roleOperations) {
		this.roleOperations = roleOperations;
	}

}
