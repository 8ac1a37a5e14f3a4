package com.fensalor.esb.base.sr.model.auth;

/**
 * 权限类型枚举。
 * 
 */
public enum PermissionType {
	/**
	 * 系统权限
	 */
	SYSTEM,
	/**
	 * 对象权限
	 */
	OBJECT;
}
