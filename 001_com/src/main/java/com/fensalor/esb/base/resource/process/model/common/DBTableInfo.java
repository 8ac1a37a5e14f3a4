/*
 * Describes one database table for the process model: its schema, name, alias, primary and
 * selected flags, and its columns. JAXB maps these to XML elements through the annotations on the
 * getters, and the columns are held as a list of DBColumnInfo with one entry per column.
 */
package com.fensalor.esb.base.resource.process.model.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "dbTableInfo")
public class DBTableInfo {
	
	private String schema;
	private String tableName;
	private String tableAlias;
	private List<DBColumnInfo> columnInfoList;
	private boolean isPrimaryTable;
	private boolean isSelectedTable;
	
	public DBTableInfo(){
		// The list starts empty rather than null so callers can add columns straight away;
		// setColumnInfoList can still replace it, even with null.
		columnInfoList = new ArrayList<DBColumnInfo>();
	}
	/**
	 * @return 表模式名
	 */
	@XmlElement(name = "schema")
	public String getSchema() {
		// A null schema is read back as an empty string, so callers and the XML output see no null
		// here even when no schema was set.
		return schema == null?"":schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	
	/**
	 * @return 表名称
	 */
	@XmlElement(name = "tableName")
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * @return 表字段信息
	 */
	
	@XmlElement(name = "tableColumnInfo")
	public List<DBColumnInfo> getColumnInfoList() {
		return columnInfoList;
	}
	
	public void setColumnInfoList(List<DBColumnInfo> columnInfoList) {
		this.columnInfoList = columnInfoList;
	}
	
	/**
	 * @return 是否是主表
	 */
	 
	@XmlElement(name = "isPrimaryTable")
	public boolean isPrimaryTable() {
		return isPrimaryTable;
	}
	public void setPrimaryTable(boolean isPrimaryTable) {
		this.isPrimaryTable = isPrimaryTable;
	}
	
	@XmlElement(name = "tableAlias")
	public String getTableAlias() {
		return tableAlias;
	}
	
	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}
	
	@XmlElement(name = "isSelectedTable")
	public boolean isSelectedTable() {
		return isSelectedTable;
	}
	public void setSelectedTable(boolean isSelectedTable) {
		this.isSelectedTable = isSelectedTable;
	}
	
	
}
