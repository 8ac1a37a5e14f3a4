/*
 * Describes one CV_0 table-output step as a JAXB-bound bean under a table-output element. It holds
 * the data variable to write, the list of output tables, an overall policy, per-table policies
 * keyed by table name, and flags with variable IDs for recording ignored data and exceptions. The
 * lists and the overall policy start as empty instances, so a new bean has no null collections,
 * although the setters accept null. TableOutputModelConverterCV_0 reads every property to build a
 * CV_1 TableOutputBean.
 */
package com.fensalor.esb.base.compatible.tableoutput.cv_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "table-output")
public class TableOutputBeanCV_0 implements Serializable {

	private static final long serialVersionUID = 6078200248854457763L;

	// 数据变量 变量的名字
	private String dataVariable;

	//输出配置列表
	private List<OutputConfigCV_0> outputTables = new ArrayList<OutputConfigCV_0>();
	
	//是否含有关联的子表
	private boolean hasCorrelative;
	
	//总体配策略配置
	private PolicyConfigCV_0 overallPolicy = new PolicyConfigCV_0();
	
	//分表策略配置
	private List<TablePolicyConfigCV_0> tablePolicys = new ArrayList<TablePolicyConfigCV_0>();
	
	//处理忽略的数据
	private boolean recordIgnoreData;
	
	private String ignoreDataVar; // 记录忽略的变量ID
	
	private boolean ignoreException;
	
	private boolean isRecordException;

	private String exceptionDataVar; // 变量ID
	
	@XmlElement(name = "dataVariable")
	public String getDataVariable() {
		return dataVariable;
	}

	public void setDataVariable(String dataVariable) {
		this.dataVariable = dataVariable;
	}

	/**
	 * JAXB writes each list item as its own repeated outputTables element rather than wrapping the
	 * list.
	 */
	@XmlElement(name = "outputTables")
	public List<OutputConfigCV_0> getOutputTables() {
		return outputTables;
	}

	public void setOutputTables(List<OutputConfigCV_0> outputTables) {
		this.outputTables = outputTables;
	}

	@XmlElement(name = "hasCorrelative")
	public boolean isHasCorrelative() {
		return hasCorrelative;
	}

	public void setHasCorrelative(boolean hasCorrelative) {
		this.hasCorrelative = hasCorrelative;
	}

	@XmlElement(name="overallPolicy")
	public PolicyConfigCV_0 getOverallPolicy() {
		return overallPolicy;
	}

	public void setOverallPolicy(PolicyConfigCV_0 overallPolicy) {
		this.overallPolicy = overallPolicy;
	}

	/**
	 * Each entry pairs a table name with its own PolicyConfigCV_0, and the converter looks these
	 * up by source table name.
	 */
	@XmlElement(name="tablePolicys")
	public List<TablePolicyConfigCV_0> getTablePolicys() {
		return tablePolicys;
	}

	public void setTablePolicys(List<TablePolicyConfigCV_0> tablePolicys) {
		this.tablePolicys = tablePolicys;
	}
	@XmlElement(name="recordIgnoreData")
	public boolean isRecordIgnoreData() {
		return recordIgnoreData;
	}

	public void setRecordIgnoreData(boolean recordIgnoreData) {
		this.recordIgnoreData = recordIgnoreData;
	}

	@XmlElement(name="ignoreDataVar")
	public String getIgnoreDataVar() {
		return ignoreDataVar;
	}

	public void setIgnoreDataVar(String ignoreDataVar) {
		this.ignoreDataVar = ignoreDataVar;
	}

	@XmlElement(name="ignoreException")
	public boolean isIgnoreException() {
		return ignoreException;
	}

	public void setIgnoreException(boolean ignoreException) {
		this.ignoreException = ignoreException;
	}

	@XmlElement(name="exceptionDataVar")
	public String getExceptionDataVar() {
		return exceptionDataVar;
	}

	public void setExceptionDataVar(String exceptionDataVar) {
		this.exceptionDataVar = exceptionDataVar;
	}

	/**
	 * The element is named isRecordException while the setter is setRecordException. Stored models
	 * carry this element name, so it must stay as written for them to keep loading.
	 */
	@XmlElement(name="isRecordException")
	public boolean isRecordException() {
		return isRecordException;
	}

	public void setRecordException(boolean isRecordException) {
		this.isRecordException = isRecordException;
	}	
}
