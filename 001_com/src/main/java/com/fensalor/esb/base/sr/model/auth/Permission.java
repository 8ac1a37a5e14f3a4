package com.fensalor.esb.base.sr.model.auth;

/**
 * 权限枚举.
 * 
 */
public enum Permission {

	/**
	 * 注册微服务.
	 */
	REGISTER_WEB_SERVICE,

	/**
	 * 修改微服务.
	 */
	UPDATE_WEB_SERVICE,

	/**
	 * 删除微服务.
	 */
	DELETE_WEB_SERVICE, 

	/**
	 * 查看微服务信息.
	 */	
	VIEW_WEB_SERVICE,
	
	/**
	 * 微服务监控.
	 */
	MONITOR_WEB_SERVICE,
	
	/**
	 * 手动触发审核.
	 */
	CHECK_WEB_SERVICE,
	
	/**
	 * 免审核注册.
	 */
	REGISTER_AGENT,

	/**
	 * 添加组织机构.
	 */
	ADD_ORGANIZATION,

	/**
	 * 修改组织机构.
	 */
	UPDATE_ORGANIZATION,

	/**
	 * 删除组织机构.
	 */
	DELETE_ORGANIZATION,
	
	/**
	 * 浏览组织机构.
	 */
	VIEW_ORGNIZATION,

	/**
	 * 添加用户.
	 */
	ADD_USER,

	/**
	 * 修改用户.
	 */
	MODIFY_USER,

	/**
	 * 删除用户.
	 */
	DELETE_USER,
	
	/**
	 * 添加角色.
	 */
	ADD_ROLE,
	
	/**
	 * 修改角色.
	 */
	MODIFY_ROLE,
	
	/**
	 * 删除角色.
	 */
	DELETE_ROLE,
	
	/**
	 * 授权.
	 */
	PERMISSION_GRANT,
	
	/**
	 * 管理员.
	 */
	ADMINISTRATOR,
	
	/**
	 * 所有者.
	 */
	OWNER,
	
	/**
	 * 管理分类.
	 */
	MANAGE_CATEGORY,
	
	/**
	 * 管理路由任务.
	 */
	MANAGE_DISTRIBUTE_TASK
}
