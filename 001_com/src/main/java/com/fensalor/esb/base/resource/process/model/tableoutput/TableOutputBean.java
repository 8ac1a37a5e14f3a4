/*
 * Configures one table output step. It names the variable that supplies the data and lists the
 * OutputConfig targets for it. It also holds a correlation flag, one shared PolicyConfig and
 * settings for recording failed rows and exceptions. The constructor creates the shared policy, so
 * it is present on new and unmarshalled beans; the booleans default to false and the variable
 * names to null.
 */
package com.fensalor.esb.base.resource.process.model.tableoutput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "table-output")
public class TableOutputBean implements Serializable{

	private static final long serialVersionUID = 6078200248854457763L;

	private String dataVariable;//数据来源变量
	/**
	 * Starts empty; the getter returns the live list, and each entry carries its own target table
	 * settings.
	 */
	private List<OutputConfig> outputTables = new ArrayList<OutputConfig>();   //列表形式存放多个对象结构一致而参数不同的表，可用于同一个变量存于不同的表，在select子句处使用
	private boolean hasCorrelative;  //是否有关联参数，true时考虑from table1,table2 where table1.col=table2.col的情况
	/**
	 * Created in the constructor, so it holds PolicyConfig defaults unless XML or a setter
	 * replaces it.
	 */
	private PolicyConfig overallPolicy; //使用OVERALL策略时在此处使用一次
	
	//失败显示配置
	private boolean recordIgnoreData;
	private String  ignoreDataVar;  //记录失败数据时的存储变量名
	private boolean ignoreException;  //插入表失败时是否忽略异常
	private boolean isRecordException;  //记录失败数据时,是否记录插入时的异常
	private String exceptionDataVar;   //记录异常时，存储异常的变量名
	
	/**
	 * JAXB builds beans through this constructor, so XML that lacks overallPolicy still yields a
	 * default PolicyConfig rather than null.
	 */
	public TableOutputBean(){
		this.overallPolicy = new PolicyConfig();
	}
	@XmlElement(name = "dataVariable")
	public String getDataVariable() {
		return dataVariable;
	}
	public void setDataVariable(String dataVariable) {
		this.dataVariable = dataVariable;
	}
	@XmlElement(name = "outputTables")
	public List<OutputConfig> getOutputTables() {
		return outputTables;
	}
	public void setOutputTables(List<OutputConfig> outputTables) {
		this.outputTables = outputTables;
	}
	@XmlElement(name = "hasCorrelative")
	public boolean isHasCorrelative() {
		return hasCorrelative;
	}
	public void setHasCorrelative(boolean hasCorrelative) {
		this.hasCorrelative = hasCorrelative;
	}
	@XmlElement(name = "overallPolicy")
	public PolicyConfig getOverallPolicy() {
		return overallPolicy;
	}
	public void setOverallPolicy(PolicyConfig overallPolicy) {
		this.overallPolicy = overallPolicy;
	}
	@XmlElement(name = "recordIgnoreData")
	public boolean isRecordIgnoreData() {
		return recordIgnoreData;
	}
	public void setRecordIgnoreData(boolean recordIgnoreData) {
		this.recordIgnoreData = recordIgnoreData;
	}
	@XmlElement(name = "ignoreDataVar")
	public String getIgnoreDataVar() {
		return ignoreDataVar;
	}
	public void setIgnoreDataVar(String ignoreDataVar) {
		this.ignoreDataVar = ignoreDataVar;
	}
	
	/**
	 * Defaults to false on a new bean and when the element is absent.
	 */
	@XmlElement(name = "ignoreException")
	public boolean isIgnoreException() {
		return ignoreException;
	}
	public void setIgnoreException(boolean ignoreException) {
		this.ignoreException = ignoreException;
	}
	@XmlElement(name = "exceptionDataVar")
	public String getExceptionDataVar() {
		return exceptionDataVar;
	}
	public void setExceptionDataVar(String exceptionDataVar) {
		this.exceptionDataVar = exceptionDataVar;
	}
	/**
	 * Unlike the other flags here, the element name keeps the is prefix, so saved XML uses
	 * isRecordException while the getter and setter name the property recordException.
	 */
	@XmlElement(name = "isRecordException")
	public boolean isRecordException() {
		return isRecordException;
	}
	public void setRecordException(boolean isRecordException) {
		this.isRecordException = isRecordException;
	}
}
