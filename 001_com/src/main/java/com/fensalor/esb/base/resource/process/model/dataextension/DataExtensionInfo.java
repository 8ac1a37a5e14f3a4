/*
 * Holds the settings of a data extension step as a JAXB-bound model. It keeps a source variable
 * name, an ordered list of extension operations, an output variable name and the fields that make
 * up the result. Both lists start empty rather than null, so callers can iterate them before any
 * setter runs.
 */
package com.fensalor.esb.base.resource.process.model.dataextension;

import com.fensalor.esb.base.common.model.BaseModel;
import com.fensalor.esb.base.product.ComponentVersion;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "dataextension-info")
public class DataExtensionInfo extends BaseModel{

	private String sourceVariable;

	private List<ExtensionOperation> extensionOperations = new ArrayList<ExtensionOperation>();

	private String outputVariable;

	private List<ExtensionField> extensionResult =  new ArrayList<ExtensionField>();

	/**
	 * Returns the fixed CV_1 value to the BaseModel hook it overrides.
	 */
	@Override
	protected ComponentVersion initComponentVersion() {
		return ComponentVersion.CV_1;
	}

	@XmlElement(name="sourceVariable")
	public String getSourceVariable() {
		return sourceVariable;
	}

	public void setSourceVariable(String sourceVariable) {
		this.sourceVariable = sourceVariable;
	}

	/**
	 * Marshals as an extension_operations element that wraps one extensionOperation element per
	 * entry. The getter hands back the live list, so callers may add to it directly.
	 */
	@XmlElementWrapper(name = "extension_operations")
	@XmlElement(name = "extensionOperation")
	public List<ExtensionOperation> getExtensionOperations() {
		return extensionOperations;
	}

	public void setExtensionOperations(List<ExtensionOperation> extensionOperations) {
		this.extensionOperations = extensionOperations;
	}

	@XmlElement(name="outputVariable")
	public String getOutputVariable() {
		return outputVariable;
	}

	public void setOutputVariable(String outputVariable) {
		this.outputVariable = outputVariable;
	}

	@XmlElementWrapper(name="extension_result")
	@XmlElement(name="extensionField")
	public List<ExtensionField> getExtensionResult() {
		return extensionResult;
	}

	public void setExtensionResult(List<ExtensionField> extensionResult) {
		this.extensionResult = extensionResult;
	}
	
}
