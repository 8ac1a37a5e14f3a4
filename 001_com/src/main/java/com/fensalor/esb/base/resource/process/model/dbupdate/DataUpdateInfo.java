/*
 * Configures an update step. It holds the target data source, schema and table, the variable that
 * supplies the data, the columns to set, a WHERE condition and what to do when no row matches. It
 * extends BaseModel, reports component version CV_1 and is mapped by JAXB under a dataUpdateInfo
 * root element.
 */
package com.fensalor.esb.base.resource.process.model.dbupdate;

import com.fensalor.esb.base.common.model.BaseModel;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.resource.process.model.common.DBColumnInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 数据更新组件模型(CV_1)。CV_0的DataUpdateInfoCV_0由DataUpdateModelConverterCV_0转换而来。
 */
@XmlRootElement(name = "dataUpdateInfo")
public class DataUpdateInfo extends BaseModel {

	private static final long serialVersionUID = 2267018693475102548L;

	/**
	 * 数据源名称
	 */
	private String datasourceName;

	/**
	 * 模式名
	 */
	private String schemaName;

	/**
	 * 目标表名
	 */
	private String tableName;

	/**
	 * 数据来源变量名
	 */
	private String varName;

	/**
	 * 记录不存在时的处理策略
	 */
	private DataUpdatePolicy policy;

	/**
	 * 更新条件（WHERE子句），变量引用以@开头
	 */
	private String whereSql;

	/**
	 * 更新的列
	 */
	private List<DBColumnInfo> columnInfoList = new ArrayList<DBColumnInfo>();

	/**
	 * Fixed to CV_1, whatever the field values.
	 */
	@Override
	protected ComponentVersion initComponentVersion() {
		return ComponentVersion.CV_1;
	}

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

	/**
	 * Null until set; DataUpdatePolicy is a separate type.
	 */
	@XmlElement(name = "policy")
	public DataUpdatePolicy getPolicy() {
		return policy;
	}

	public void setPolicy(DataUpdatePolicy policy) {
		this.policy = policy;
	}

	@XmlElement(name = "whereSql")
	public String getWhereSql() {
		return whereSql;
	}

	public void setWhereSql(String whereSql) {
		this.whereSql = whereSql;
	}

	/**
	 * Starts as an empty ArrayList, so the getter returns a list rather than null unless the
	 * setter was given null. It hands out the live list, so adding to it changes this model.
	 */
	@XmlElement(name = "columnInfoList")
	public List<DBColumnInfo> getColumnInfoList() {
		return columnInfoList;
	}

	/**
	 * Keeps the caller's list reference without copying, so later changes to that list show up
	 * here.
	 */
	public void setColumnInfoList(List<DBColumnInfo> columnInfoList) {
		this.columnInfoList = columnInfoList;
	}
}
