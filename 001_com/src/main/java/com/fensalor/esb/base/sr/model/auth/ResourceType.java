package com.fensalor.esb.base.sr.model.auth;

/**
 * 资源枚举
 * 
 * 
 */
public enum ResourceType {

	/**
	 * Constant names are the text used by name() and valueOf(), so renaming one changes that text.
	 */
	WEB_SERVICE, // Web服务

	ORGANIZATION, // 组织机构

	USER, // 用户
	
	AGENT;	//代理服务
}
