/*
 * Links one system variable, given by its ID, name, value and description, to a single process and
 * activity that use it. JAXB binds it to a root element named from the class, and each child
 * element takes its name from its getter. Because the fields are flat, a variable used in several
 * activities needs one object per use.
 */
package com.fensalor.esb.base.resource.systemvar.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 系统变量与引用它的流程、活动的关联
 */
@XmlRootElement
public class SystemVarRelationModel implements Serializable {

	private static final long serialVersionUID = 4863925070741652179L;

	/**
	 * 系统变量ID
	 */
	private String varID;

	/**
	 * 系统变量名称
	 */
	private String varName;

	/**
	 * 系统变量值
	 */
	private String varValue;

	/**
	 * 系统变量描述
	 */
	private String varDesc;

	/**
	 * 引用该变量的流程ID
	 */
	private String processID;

	/**
	 * 引用该变量的流程名称
	 */
	private String processName;

	/**
	 * 引用该变量的活动名称
	 */
	private String activityName;

	/**
	 * The property is spelled varID here but varId in SystemVarModel, so the two classes write
	 * differently named elements for the same value.
	 */
	@XmlElement
	public String getVarID() {
		return varID;
	}

	public void setVarID(String varID) {
		this.varID = varID;
	}

	@XmlElement
	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	@XmlElement
	public String getVarValue() {
		return varValue;
	}

	public void setVarValue(String varValue) {
		this.varValue = varValue;
	}

	@XmlElement
	public String getVarDesc() {
		return varDesc;
	}

	public void setVarDesc(String varDesc) {
		this.varDesc = varDesc;
	}

	@XmlElement
	public String getProcessID() {
		return processID;
	}

	public void setProcessID(String processID) {
		this.processID = processID;
	}

	@XmlElement
	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	/**
	 * The activity name is the only field that places the use inside a process. It is not checked
	 * against the process given by processID.
	 */
	@XmlElement
	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
}
