package com.fensalor.esb.base.sr.model.ws;

/**
 * 检查状态表.
 * 
 */
public enum ServiceStatus {

	/**
	 * 待检查.
	 */
	PENDING,

	/**
	 * 检查中.
	 */
	PROCESSING,
	
	/**
	 * 已检查.
	 */
	APPROVED
}
