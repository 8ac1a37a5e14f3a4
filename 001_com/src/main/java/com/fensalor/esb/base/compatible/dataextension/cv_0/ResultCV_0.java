/*
 * JAXB-bound output column of a CV_0 data extension. owner is compared as text, so only the exact
 * string "1" picks the related side. Null, empty and any other value fall to the source variable.
 */
package com.fensalor.esb.base.compatible.dataextension.cv_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 数据扩展的输出字段(CV_0).
 */
@XmlRootElement(name = "result")
public class ResultCV_0 {

	private String fieldName;
	private String alias;
	/** "1" = 字段来自关联方, 其他 = 来自源变量 */
	private String owner;

	@XmlElement(name = "fieldName")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@XmlElement(name = "alias")
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@XmlElement(name = "owner")
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
