package com.fensalor.esb.base.sr.model.auth;

/**
 * 资源操作码
 * 
 */
public enum SROperations {
	/**
	 * 界面上具有启动停止操作
	 */
	WS_START_STOP,
	
	/**
	 * Web服务  修改所属组织机构的能力
	 */
	WS_CHANGE_ORGANIZATION,
	
	/**
	 * Web服务   设置Web服务分类的能力
	 */
	WS_SET_CATEGORIES,
	
	/**
	 * Web服务 审核通过的能力.
	 */
	WS_APPROVE,
	
	/**
	 * web服务的删除能力.
	 */
	WS_DELETE,
	
	/**
	 * 修改web服务的能力,包括修改基础信息,和所属组织机构,增加对web服务的操作权限.
	 */
	WS_UPDATE,
	
	/**
	 * Web服务 详情页面监控.
	 */
	WS_MONITOR,
	
	/**
	 * 组织机构添加能力
	 */
	ORGANIZATION_ADD,
	
	/**
	 * 组织机构的修改能力
	 */
	ORGANIZATION_UPDATE,
	
	/**
	 * 组织机构的删除能力
	 */
	ORGANIZATION_DELETE,
	
	/**
	 * 组织机构的浏览能力.
	 */
	ORGNIZATION_VIEW,
	
	/**
	 * 组织机构的修改排序能力:
	 */
	ORGNIZATION_CHANGE_INDEX,
	
	/**
	 * 用户的修改能力
	 */
	USER_UPDATE,
	
	/**
	 * 用户的删除能力
	 */
	USER_DELETE,
	
	/**
	 * 用户修改自己密码的能力
	 */
	USER_CHANGE_PASSWORD,
	
	/**
	 * 用户管理员设置密码的能力
	 */
	USER_SET_PASSWORD,

	/**
	 * 设置用户权限的能力
	 */
	USER_PERMISSION_GRANT,
	
	/**
	 * 角色的修改能力
	 */
	ROLE_UPDATE,
	
	/**
	 * 角色的删除能力
	 */
	ROLE_DELETE,
	
	/**
	 * 设置角色权限的能力
	 */
	ROLE_PERMISSION_GRANT,
	
	/**
	 * 分类的管理能力.
	 */
	CATEGORY_MANAGE,
	
	/**
	 * 添加路由任务.
	 */
	DISTRIBUTE_TASK_ADD,
	
	/**
	 * 删除路由任务.
	 */
	DISTRIBUTE_TASK_DELETE,
	
	/**
	 * 修改路由任务.
	 */
	DISTRIBUTE_TASK_UPDATE
}
