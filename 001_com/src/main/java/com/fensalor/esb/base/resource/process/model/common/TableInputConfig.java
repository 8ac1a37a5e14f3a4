/*
 * Names a data source, a table and the SQL that reads it, plus a primary key string. All are plain
 * JAXB-mapped strings under a tableInputConfig root element.
 */
package com.fensalor.esb.base.resource.process.model.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 表输入配置：从指定数据源以一条查询SQL读取一张表的数据，用于生成表输入的XSD。
 */
@XmlRootElement(name = "tableInputConfig")
public class TableInputConfig implements Serializable {

	private static final long serialVersionUID = 6120834521096349725L;

	/**
	 * 数据源名称
	 */
	private String datasource;

	/**
	 * 表名，作为生成的XSD类型名
	 */
	private String tableName;

	/**
	 * 查询SQL
	 */
	private String sql;

	/**
	 * 主键列，原样写入生成的XSD
	 */
	private String primaryKey;

	@XmlElement(name = "datasource")
	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	/**
	 * Because the table name becomes an XSD type name, it needs to be a valid XML name; nothing
	 * here checks that.
	 */
	@XmlElement(name = "tableName")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@XmlElement(name = "sql")
	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * Nothing here checks that the column exists in the query result.
	 */
	@XmlElement(name = "primaryKey")
	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}
}
