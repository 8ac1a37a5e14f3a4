/*
 * Describes a variable by its name and XML type. The type is given as a local name plus a
 * namespace URI, which together identify a qualified schema type.
 */
package com.fensalor.esb.base.resource.process.model.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

/**
 * 流程变量的基本信息：变量名及其类型（类型名和命名空间URI）。
 * RequestConfig、ResponseConfig在此基础上增加各自的属性。
 */
public class VariableBaseInfo implements Serializable {

	private static final long serialVersionUID = -3305637418052715938L;

	/**
	 * 变量名
	 */
	private String varName;

	/**
	 * 变量类型名
	 */
	private String typeName;

	/**
	 * 变量类型的命名空间URI
	 */
	private String typeURI;

	/**
	 * The element names are hyphenated (var-name, type-name, type-uri), unlike the camelCase
	 * property names, so XML written elsewhere must use these forms.
	 */
	@XmlElement(name = "var-name")
	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	@XmlElement(name = "type-name")
	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@XmlElement(name = "type-uri")
	public String getTypeURI() {
		return typeURI;
	}

	public void setTypeURI(String typeURI) {
		this.typeURI = typeURI;
	}
}
