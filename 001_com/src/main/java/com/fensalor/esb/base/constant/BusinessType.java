package com.fensalor.esb.base.constant;

/**
 * Declaration order sets ordinal(), so append new constants and never reorder them.
 */
public enum BusinessType {

	/**
	 * 代理
	 */
	WS,//WebService Agent broker
	PROCESS,//发布BPM&消息对Broker的引用
	MONITOR;//监控指标在AdminServer端的配置
}
