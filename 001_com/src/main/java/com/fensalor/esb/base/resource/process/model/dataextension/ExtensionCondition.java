/*
 * One join condition for a data extension, mapped by JAXB with two nested enums. A list of
 * conditions reads from left to right: the first carries NUL and each later one says how it joins
 * the one before. For example, operations NUL, AND, OR over conditions c1, c2, c3 read as c1 AND
 * c2 OR c3.
 */
package com.fensalor.esb.base.resource.process.model.dataextension;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 数据扩展的一个关联条件：sourceField与relatedField按relationship比较，
 * 并以operation与前一个条件连接。
 */
@XmlRootElement(name = "extensionCondition")
public class ExtensionCondition implements Serializable {

	private static final long serialVersionUID = 3318102871958372614L;

	/**
	 * 与前一个条件的连接方式
	 */
	private Operation operation;

	/**
	 * 源变量中的字段
	 */
	private String sourceField;

	/**
	 * 比较关系
	 */
	private Relationship relationship;

	/**
	 * 关联方的字段
	 */
	private String relatedField;

	/**
	 * 与前一个条件的连接方式；第一个条件为NUL。
	 */
	@XmlEnum
	public static enum Operation {
		@XmlEnumValue("NUL")
		NUL,

		@XmlEnumValue("AND")
		AND,

		@XmlEnumValue("OR")
		OR;
	}

	/**
	 * 源字段与关联字段之间的比较关系。
	 */
	@XmlEnum
	public static enum Relationship {
		/**
		 * EQUAL is the only constant, so any non-null relationship compares for equality.
		 */
		@XmlEnumValue("EQUAL")
		EQUAL;
	}

	/**
	 * Null when unset; only the first condition is meant to hold NUL.
	 */
	@XmlElement(name="operation")
	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	@XmlElement(name="sourceField")
	public String getSourceField() {
		return sourceField;
	}

	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}

	@XmlElement(name="relationship")
	public Relationship getRelationship() {
		return relationship;
	}

	public void setRelationship(Relationship relationship) {
		this.relationship = relationship;
	}

	@XmlElement(name="relatedField")
	public String getRelatedField() {
		return relatedField;
	}

	public void setRelatedField(String relatedField) {
		this.relatedField = relatedField;
	}
}
