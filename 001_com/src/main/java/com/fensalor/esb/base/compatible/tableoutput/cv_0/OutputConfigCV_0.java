package com.fensalor.esb.base.compatible.tableoutput.cv_0;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * CV_0 shape of one output table: the common parameters of the current
 * process.model.tableoutput.OutputConfig, under the same element names. CV_0 stores no column
 * mappings, policies or SQL; the converter fills those in.
 */
@XmlRootElement(name="outputConfig")
public class OutputConfigCV_0 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sourceTable = "";   //源表
	private String dataSource = "";    //目标表数据源
	private String targetSchema = "";  //目标表所在的schema
	private String targetTable = "";   //目标表名
	private String primaryKeys = "";   //主键列,用逗号分隔

	@XmlElement(name = "sourceTable")
	public String getSourceTable() {
		return sourceTable;
	}
	public void setSourceTable(String sourceTable) {
		this.sourceTable = sourceTable;
	}
	@XmlElement(name = "dataSource")
	public String getDataSource() {
		return dataSource;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	@XmlElement(name = "targetSchema")
	public String getTargetSchema() {
		return targetSchema;
	}
	public void setTargetSchema(String targetSchema) {
		this.targetSchema = targetSchema;
	}
	@XmlElement(name = "targetTable")
	public String getTargetTable() {
		return targetTable;
	}
	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}
	@XmlElement(name = "primaryKeys")
	public String getPrimaryKeys() {
		return primaryKeys;
	}
	public void setPrimaryKeys(String primaryKeys) {
		this.primaryKeys = primaryKeys;
	}
}
