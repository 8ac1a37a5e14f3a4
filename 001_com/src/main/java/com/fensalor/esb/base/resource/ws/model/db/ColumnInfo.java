/*
 * Describes one result column by name and SDO type name; with no names given, both elements are
 * named after their properties.
 */
package com.fensalor.esb.base.resource.ws.model.db;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * SQL查询结果集的一列：列名及其SDO类型名
 */
@XmlRootElement(name="column-info")
public class ColumnInfo implements Serializable {

	private static final long serialVersionUID = -5920364171581806532L;

	/**
	 * 列名
	 */
	private String name;

	/**
	 * 列的SDO类型名
	 */
	private String type;

	@XmlElement
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The type name is stored as text and is not checked against any SDO type list here.
	 */
	@XmlElement
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
