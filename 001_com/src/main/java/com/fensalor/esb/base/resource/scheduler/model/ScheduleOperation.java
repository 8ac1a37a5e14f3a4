/*
 * Lists the operations a schedule can apply to a service, each paired with its lowercase key text.
 */
package com.fensalor.esb.base.resource.scheduler.model;

/**
 * 调度时对服务执行的操作。key为JobInfo.operationName中保存的文本，比较时不区分大小写。
 */
public enum ScheduleOperation {

	/**
	 * 立即执行
	 */
	Run("run"),

	/**
	 * 停止执行
	 */
	Stop("stop");

	private final String key;

	private ScheduleOperation(String key) {
		this.key = key;
	}

	/**
	 * The key is fixed at construction.
	 */
	public String getKey() {
		return key;
	}
}
