/*
 * Extends VariableBaseInfo for each response entry of a process call, adding an enable-output flag
 * that defaults to true and an output variable name.
 */
package com.fensalor.esb.base.resource.process.model.processinvoker;

import com.fensalor.esb.base.resource.process.model.common.VariableBaseInfo;

import javax.xml.bind.annotation.XmlElement;

/**
 * <p>
 * 响应的数据配置信息类
 * 
 */
public class ResponseConfig extends VariableBaseInfo {

	private static final long serialVersionUID = 1L;
	
	// 是否输出该响应变量，默认输出
	private boolean isEnableOutput = true;
	private String outputVarName;
	
	/**
	 * The field already starts true, so a new object and unmarshalled XML that omits enable-output
	 * both keep output on; the defaultValue attribute states the same default in the binding.
	 */
	@XmlElement(name = "enable-output", defaultValue = "true")
	public boolean isEnableOutput() {
		return isEnableOutput;
	}

	public void setEnableOutput(boolean isEnableOutput) {
		this.isEnableOutput = isEnableOutput;
	}

	@XmlElement(name = "output-var-name")
	public String getOutputVarName() {
		return outputVarName;
	}

	public void setOutputVarName(String outputVarName) {
		this.outputVarName = outputVarName;
	}
	
}
