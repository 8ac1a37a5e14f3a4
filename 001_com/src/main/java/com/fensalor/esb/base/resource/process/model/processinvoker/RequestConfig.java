/*
 * Extends VariableBaseInfo with one string, assignmentVarName, which is written as the
 * assignment-var-name XML element for each request entry of a process call.
 */
package com.fensalor.esb.base.resource.process.model.processinvoker;

import com.fensalor.esb.base.resource.process.model.common.VariableBaseInfo;

import javax.xml.bind.annotation.XmlElement;

public class RequestConfig extends VariableBaseInfo {

	private static final long serialVersionUID = 1L;
	
	private String assignmentVarName;

	@XmlElement(name = "assignment-var-name")
	public String getAssignmentVarName() {
		return assignmentVarName;
	}

	public void setAssignmentVarName(String assignmentVarName) {
		this.assignmentVarName = assignmentVarName;
	}


}
