/*
 * Pairs an operation's method name with its TableOperation.OperationType; it maps to an
 * operation-name element.
 */
package com.fensalor.esb.base.resource.ws.model.db;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 表操作的一个方法名及其操作类型
 */
@XmlRootElement(name="operation-name")
public class OperationName implements Serializable {

	private static final long serialVersionUID = 3176259025183427410L;

	/**
	 * 操作（方法）名称
	 */
	private String name;

	/**
	 * 操作类型
	 */
	private TableOperation.OperationType type;

	@XmlElement
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * JAXB writes the enum by its constant name, so reading back text that matches no constant of
	 * OperationType gives no valid value.
	 */
	@XmlElement
	public TableOperation.OperationType getType() {
		return type;
	}

	public void setType(TableOperation.OperationType type) {
		this.type = type;
	}
}
