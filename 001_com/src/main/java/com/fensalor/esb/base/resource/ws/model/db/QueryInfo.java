/*
 * Names one query operation; the name is the only field and maps to an operation-name child.
 */
package com.fensalor.esb.base.resource.ws.model.db;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 表操作中的一个查询
 */
@XmlRootElement(name="query-info")
public class QueryInfo implements Serializable {

	private static final long serialVersionUID = -1017391735346587212L;

	/**
	 * 查询操作（方法）名称
	 */
	private String name;

	/**
	 * Null until it is set, and a null name is left out of the XML.
	 */
	@XmlElement
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
