/*
 * Holds a process's input variable definitions as a list of VariableBaseInfo and binds them
 * through JAXB under the process-input-info root, with component versioning handled through the
 * BaseModel hook.
 */
package com.fensalor.esb.base.resource.process.model.processinput;

import com.fensalor.esb.base.common.model.BaseModel;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.resource.process.model.common.VariableBaseInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "process-input-info")
public class ProcessInputModel extends BaseModel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty list, so a new model reports no inputs instead of null; the getter hands
	 * back this same list, so callers can add entries in place.
	 */
	private List<VariableBaseInfo> inputConfigList = new ArrayList<VariableBaseInfo>();
	
	@Override
	protected ComponentVersion initComponentVersion() {
		// Supplies CV_0 to BaseModel through its initComponentVersion hook.
		return ComponentVersion.CV_0;
	}
	
	@XmlElement(name = "input-config-list")
	public List<VariableBaseInfo> getInputConfigList() {
		return inputConfigList;
	}

	public void setInputConfigList(List<VariableBaseInfo> inputConfigList) {
		this.inputConfigList = inputConfigList;
	}
}
