/*
 * Serializable pairing of one Permission with its PermissionType and a list of Resource targets.
 * The resources list starts empty rather than null, so callers may add to getResources directly;
 * setResources replaces that list by reference and can set it to null.
 */
package com.fensalor.esb.base.sr.model.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限信息: 一个权限及其类型; 对象权限时带有其作用的资源列表.
 */
public class PermissionInfo implements Serializable {

	private static final long serialVersionUID = -8436201853656903228L;

	/**
	 * 权限
	 */
	private Permission permission;

	/**
	 * 权限类型
	 */
	private PermissionType permissionType;

	/**
	 * 对象权限所作用的资源, 系统权限时为空列表
	 */
	private List<Resource> resources = new ArrayList<Resource>();

	public Permission getPermission() {
		return permission;
	}

	public void setPermission(Permission permission) {
		this.permission = permission;
	}

	public PermissionType getPermissionType() {
		return permissionType;
	}

	public void setPermissionType(PermissionType permissionType) {
		this.permissionType = permissionType;
	}

	/**
	 * Returns the live list, so additions by a caller change this object.
	 */
	public List<Resource> getResources() {
		return resources;
	}

	public void setResources(List<Resource> resources) {
		this.resources = resources;
	}

}
