/*
 * Describes a system variable (ID, name, value and description) plus two fields that carry a
 * process ID and process name for lookups. JAXB binds it to a root element named from the class,
 * systemVarModel. Each child element takes its name from the matching getter because no name is
 * given.
 */
package com.fensalor.esb.base.resource.systemvar.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 系统变量。作为查询条件时还可带上引用它的流程ID和流程名称。
 */
@XmlRootElement
public class SystemVarModel implements Serializable {

	private static final long serialVersionUID = -2538890718452267903L;

	/**
	 * 系统变量ID
	 */
	private String varId;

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
	 * 查询条件：引用该变量的流程ID
	 */
	private String queryPID;

	/**
	 * 查询条件：引用该变量的流程名称
	 */
	private String queryPName;

	/**
	 * With no name given, the element is named after the property, here varId. Renaming the getter
	 * therefore renames the XML element.
	 */
	@XmlElement
	public String getVarId() {
		return varId;
	}

	public void setVarId(String varId) {
		this.varId = varId;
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

	/**
	 * Like the other fields, this one is written to XML whenever it is set, even though it
	 * describes a query rather than the variable.
	 */
	@XmlElement
	public String getQueryPID() {
		return queryPID;
	}

	public void setQueryPID(String queryPID) {
		this.queryPID = queryPID;
	}

	@XmlElement
	public String getQueryPName() {
		return queryPName;
	}

	public void setQueryPName(String queryPName) {
		this.queryPName = queryPName;
	}
}
