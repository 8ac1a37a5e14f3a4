/*
 * Marks whether a table is the primary one in a table operation. It carries only that flag and no
 * table name.
 */
package com.fensalor.esb.base.resource.ws.model.db;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 表操作涉及的一张表
 */
@XmlRootElement(name="table-info")
public class TableInfo implements Serializable {

	private static final long serialVersionUID = 6433079814825360391L;

	/**
	 * 是否主表
	 */
	private boolean primaryTable;

	/**
	 * A primitive boolean, so a table without this element reads as not primary.
	 */
	@XmlElement
	public boolean isPrimaryTable() {
		return primaryTable;
	}

	public void setPrimaryTable(boolean primaryTable) {
		this.primaryTable = primaryTable;
	}
}
