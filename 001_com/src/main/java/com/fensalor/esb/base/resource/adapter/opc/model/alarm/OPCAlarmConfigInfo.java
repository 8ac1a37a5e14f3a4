/*
 * One alarm rule with a level, a message and a condition list, bound to XML by JAXB through its
 * annotated getters.
 */
package com.fensalor.esb.base.resource.adapter.opc.model.alarm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 一条报警配置：当所有条件都满足时，以给定的级别和消息产生报警。
 */
@XmlRootElement(name = "OPCAlarmConfigInfo")
public class OPCAlarmConfigInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 报警级别
	private String level;

	// 报警消息
	private String message;

	// 报警条件，全部满足才报警
	private List<OPCAlarmConditionInfo> conditions = new ArrayList<OPCAlarmConditionInfo>();

	@XmlElement
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	@XmlElement
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * JAXB writes the list as a conditions element that wraps one condition element per entry. The
	 * list starts empty and mutable, and setConditions swaps in the caller's list without copying.
	 */
	@XmlElementWrapper(name = "conditions")
	@XmlElement(name = "condition")
	public List<OPCAlarmConditionInfo> getConditions() {
		return conditions;
	}

	public void setConditions(List<OPCAlarmConditionInfo> conditions) {
		this.conditions = conditions;
	}
}
