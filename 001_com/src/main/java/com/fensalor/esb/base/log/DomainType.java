package com.fensalor.esb.base.log;

/**
 * 
 * 域相关操作类型.(操作日志的操作类型)
 * <li>parent domain
 * <li>sub domain
 * <li>server
 * <li>agent
 */
public enum DomainType {
	/**
	 * Adding and deleting are split per target, while a single UPDATE covers every target.
	 */
	ADD_PARENT_DOMAIN, ADD_SUB_DOMAIN, ADD_SERVER, ADD_AGENT, UPDATE, DELETE_PARENT_DOMAIN, DELETE_SUB_DOMAIN, DELETE_SERVER, DELETE_AGENT
}
