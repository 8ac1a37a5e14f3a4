/*
 * Names one field by its name, alias and owner. The same type serves both for fields read from the
 * related side and for fields of the extension result. An owner may be a variable name or a path
 * such as ds1-->public-->orders.
 */
package com.fensalor.esb.base.resource.process.model.dataextension;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 数据扩展的一个字段：既用于关联方取出的字段，也用于扩展结果的字段。
 */
@XmlRootElement(name = "extensionField")
public class ExtensionField implements Serializable {

	private static final long serialVersionUID = -4589218203960461275L;

	/**
	 * 字段名
	 */
	private String fieldName;

	/**
	 * 字段别名
	 */
	private String alias;

	/**
	 * 字段所属：源变量名、关联变量名，或"数据源-->模式-->表名"
	 */
	private String owner;

	@XmlElement(name="fieldName")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Nothing here falls back to fieldName when the alias is null.
	 */
	@XmlElement(name="alias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@XmlElement(name="owner")
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
