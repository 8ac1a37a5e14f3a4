/*
 * Lists the license permission modules, each with a short lookup key and a display description.
 * getValue resolves a key case-insensitively, so "CP" gives COMMON_PROTOCAL, and an unknown or
 * null key gives null.
 */
package com.fensalor.esb.base.license.model;

/**
 * license拥有的权限模块
 */
public enum PermissionModule {
	CORE("core", "核心"), ETL("etl", "数据集成"), AMQ("amq", "消息中间件"), COMMON_PROTOCAL(
			"cp", "通用协议"), ADAPTER("adapter", "适配器"), SERVICE_MANAGER("sm", "服务管理");
	private String key;
	private String description;

	private PermissionModule(String key, String description) {
		this.key = key;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * 根据权限模块名称获取对应的权限模块
	 * @param key 权限模块的key值 (如 core 代表核心权限模块 ,对应的java枚举名称为CORE)
	 * @return 返回key值对应的权限模块
	 */
	public static PermissionModule getValue(String key) {
		for (PermissionModule module : values()) {
			if (module.key.equalsIgnoreCase(key))
				return module;
		}
		return null;
	}
}
