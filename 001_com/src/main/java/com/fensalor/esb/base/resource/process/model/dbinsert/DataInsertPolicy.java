/*
 * Lists three ways an insert may treat a record that already exists in the target table: raise an
 * error, update it, or ignore it. Each constant carries a description.
 */
package com.fensalor.esb.base.resource.process.model.dbinsert;

/**
 * <pre>
 * Title:DataInsertPolicy.java
 * 数据插入目标表时数据存在时的处理策略描述
 * </pre>
 */
public enum DataInsertPolicy {
	
	CONFLICT_ISSUEERROR("When record exists conflict it issue error"),
	CONFLICT_TOUPDATE("When recode exists conflict it update old recode"),
	CONFLICT_IGNORE("When recode exists conflict it ignore");

	private String description;

	private DataInsertPolicy(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}
}
