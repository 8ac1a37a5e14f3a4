/*
 * JAXB-bound CV_0 data update model under the root element dataUpdateInfo. It holds the target
 * table as datasource, schema and table names, the source variable, an update policy, a where
 * clause and the column list. Each getter's @XmlElement names its element after the property.
 */
package com.fensalor.esb.base.compatible.db.update.cv_0;

import com.fensalor.esb.base.compatible.db.model.cv_0.DBColumnInfoCV_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 数据更新模型(CV_0); DataUpdateModelConverterCV_0 turns it into a CV_1 DataUpdateInfo.
 */
@XmlRootElement(name = "dataUpdateInfo")
public class DataUpdateInfoCV_0 {

	private String datasourceName;
	private String schemaName;
	private String tableName;
	/** 数据来源变量名 */
	private String varName;
	/**
	 * No default is set, so this stays null when the document carries no policy element.
	 */
	private DataUpdatePolicyCV_0 policy;
	/** 更新条件, 变量以$开头 */
	private String whereSql;
	/**
	 * Starts empty rather than null, so a document with no columnInfoList elements still yields a
	 * usable list. setColumnInfoList swaps in the caller's list, or null.
	 */
	private List<DBColumnInfoCV_0> columnInfoList = new ArrayList<DBColumnInfoCV_0>();

	@XmlElement(name = "datasourceName")
	public String getDatasourceName() {
		return datasourceName;
	}

	public void setDatasourceName(String datasourceName) {
		this.datasourceName = datasourceName;
	}

	@XmlElement(name = "schemaName")
	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@XmlElement(name = "tableName")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@XmlElement(name = "varName")
	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	@XmlElement(name = "policy")
	public DataUpdatePolicyCV_0 getPolicy() {
		return policy;
	}

	public void setPolicy(DataUpdatePolicyCV_0 policy) {
		this.policy = policy;
	}

	@XmlElement(name = "columnInfoList")
	public List<DBColumnInfoCV_0> getColumnInfoList() {
		return columnInfoList;
	}

	public void setColumnInfoList(List<DBColumnInfoCV_0> columnInfoList) {
		this.columnInfoList = columnInfoList;
	}

	/**
	 * Returned as raw text with its $ variable references still in place. This class does no
	 * substitution and no SQL parsing.
	 */
	@XmlElement(name = "whereSql")
	public String getWhereSql() {
		return whereSql;
	}

	public void setWhereSql(String whereSql) {
		this.whereSql = whereSql;
	}
}
