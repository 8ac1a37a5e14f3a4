/*
 * Records one link between two tables: a column of the primary table in the pk fields and the
 * matching column of the child table in the fk fields. Each side has its own name and schema, and
 * the child side also has an alias. Every value is a plain string bound to an XML element through
 * JAXB, and nothing checks that both sides are filled.
 */
package com.fensalor.esb.base.resource.process.model.common;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "tableRefInfo")
public class DBTableRefInfo {
	private String pkTableName;
	private String pkTableSchema;
	private String pkcolumnName;
	private String fkTableName;
	/**
	 * Only the child side carries an alias; the primary side is named by table and schema alone.
	 */
	private String fkTableAlias;
	private String fkTableSchema;
	private String fkcolumnName;
	
	/**
	 * @return 主表表名称
	 */
	@XmlElement(name = "pkTableName") 
	public String getPkTableName() {
		return pkTableName;
	}
	public void setPkTableName(String pkTableName) {
		this.pkTableName = pkTableName;
	}
	/**
	 * @return 主表表模式名
	 */
	@XmlElement(name = "pkTableSchema")
	public String getPkTableSchema() {
		return pkTableSchema;
	}
	public void setPkTableSchema(String pkTableSchema) {
		this.pkTableSchema = pkTableSchema;
	}
	/**
	 * @return 主表字段名称
	 */
	@XmlElement(name = "pkcolumnName")
	public String getPkcolumnName() {
		return pkcolumnName;
	}
	public void setPkcolumnName(String pkcolumnName) {
		this.pkcolumnName = pkcolumnName;
	}
	/**
	 * @return 子表表名
	 */
	@XmlElement(name = "fkTableName")
	public String getFkTableName() {
		return fkTableName;
	}
	public void setFkTableName(String fkTableName) {
		this.fkTableName = fkTableName;
	}
	
	@XmlElement(name = "fkTableAlias")
	public String getFkTableAlias() {
		return fkTableAlias;
	}
	public void setFkTableAlias(String fkTableAlias) {
		this.fkTableAlias = fkTableAlias;
	}	
	/**
	 * @return 子表表模式名
	 */
	@XmlElement(name = "fkTableSchema")
	public String getFkTableSchema() {
		return fkTableSchema;
	}
	public void setFkTableSchema(String fkTableSchema) {
		this.fkTableSchema = fkTableSchema;
	}
	/**
	 * @return 子表字段名
	 */
	@XmlElement(name = "fkcolumnName")
	public String getFkcolumnName() {
		return fkcolumnName;
	}
	public void setFkcolumnName(String fkcolumnName) {
		this.fkcolumnName = fkcolumnName;
	}

	
	
}
