/*
 * JAXB-bound CV_0 data extension model under the root element dataExtensionInfo. Each getter's
 * @XmlElement maps one property to an element of the same name. style selects which related side
 * applies: relatedVariable when it is 0, or datasource, schema and tableName otherwise. The unused
 * side is kept as stored and not cleared. The two lists start empty rather than null, so a
 * document with no condition or result elements still gives empty lists.
 */
package com.fensalor.esb.base.compatible.dataextension.cv_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 数据扩展模型(CV_0). A CV_0 model joins one source variable with one related variable (style 0)
 * or one table (any other style); DataExtensionModelConverterCV_0 turns it into a CV_1
 * DataExtensionInfo with a single extension operation.
 */
@XmlRootElement(name = "dataExtensionInfo")
public class DataExtensionInfoCV_0 {

	/** 源变量名 */
	private String sourceVariable;
	/** 输出变量名 */
	private String variableName;
	/** 关联来源: 0 = 变量, 其他 = 数据库表 */
	private int style;
	/** 关联变量名 (style 0) */
	private String relatedVariable;
	/** 关联表的数据源、schema和表名 (style != 0) */
	private String datasource;
	private String schema;
	private String tableName;
	/** 关联条件 */
	private List<QueryConditionCV_0> queryConditions = new ArrayList<QueryConditionCV_0>();
	/** 输出字段 */
	private List<ResultCV_0> result = new ArrayList<ResultCV_0>();

	@XmlElement(name = "sourceVariable")
	public String getSourceVariable() {
		return sourceVariable;
	}

	public void setSourceVariable(String sourceVariable) {
		this.sourceVariable = sourceVariable;
	}

	@XmlElement(name = "variableName")
	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	/**
	 * Held as an int, so a document with no style element leaves it at 0, which selects the
	 * related-variable form.
	 */
	@XmlElement(name = "style")
	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	@XmlElement(name = "relatedVariable")
	public String getRelatedVariable() {
		return relatedVariable;
	}

	public void setRelatedVariable(String relatedVariable) {
		this.relatedVariable = relatedVariable;
	}

	@XmlElement(name = "datasource")
	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	@XmlElement(name = "schema")
	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	@XmlElement(name = "tableName")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@XmlElement(name = "queryConditions")
	public List<QueryConditionCV_0> getQueryConditions() {
		return queryConditions;
	}

	/**
	 * Stores the caller's list itself. Passing null replaces the empty default, and
	 * getQueryConditions then returns null.
	 */
	public void setQueryConditions(List<QueryConditionCV_0> queryConditions) {
		this.queryConditions = queryConditions;
	}

	@XmlElement(name = "result")
	public List<ResultCV_0> getResult() {
		return result;
	}

	/**
	 * Same as the conditions list: the given list is kept by reference, and null is accepted.
	 */
	public void setResult(List<ResultCV_0> result) {
		this.result = result;
	}
}
