/*
 * Names three operation states: initial, deployed and started.
 */
package com.fensalor.esb.base.resource.socketproxy.model;

import java.io.Serializable;

public enum OperationStatus implements Serializable{
	/**
	 * 初始状态
	 */
	INITIAL,
	
	/**
	 * 已部署
	 */
	DEPLOYED,

	/**
	 * 已启动
	 */
	STARTED 

}
