/*
 * Adds a level and a message to the inherited item id, value, quality and time, so one object
 * carries both the reading and the alarm text that go together.
 */
package com.fensalor.esb.base.resource.adapter.opc.model.stroage;

/**
 * 一条触发的报警：触发时变化的数据项取值（继承自OPCHistoryInfo），加上报警配置的级别和消息。
 */
public class OPCAlarmInfo extends OPCHistoryInfo {

	private static final long serialVersionUID = 1L;

	// 报警级别
	private String level;

	// 报警消息
	private String message;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
