package com.fensalor.esb.base.compatible.dataextension.cv_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 数据扩展的关联条件(CV_0): sourceField = relatedField, joined to the previous condition by
 * operation "and" or "or".
 */
@XmlRootElement(name = "queryCondition")
public class QueryConditionCV_0 {

	private String sourceField;
	private String relatedField;
	/** "and", "or" or empty for the first condition */
	private String operation;

	@XmlElement(name = "sourceField")
	public String getSourceField() {
		return sourceField;
	}

	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}

	@XmlElement(name = "relatedField")
	public String getRelatedField() {
		return relatedField;
	}

	public void setRelatedField(String relatedField) {
		this.relatedField = relatedField;
	}

	@XmlElement(name = "operation")
	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
}
