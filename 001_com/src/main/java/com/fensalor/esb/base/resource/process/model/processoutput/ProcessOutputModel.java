/*
 * Holds a process's output variable definitions and a list of related XSD file names, bound
 * through JAXB under the process-output-info root. Both lists start empty. The getters return the
 * stored lists themselves, so callers fill them in place, and each file name becomes its own
 * repeated relate-xsd element.
 */
package com.fensalor.esb.base.resource.process.model.processoutput;

import com.fensalor.esb.base.common.model.BaseModel;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.resource.process.model.common.VariableBaseInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>
 * 流程输出数据的保存类
 * 
 */
@XmlRootElement(name = "process-output-info")
public class ProcessOutputModel extends BaseModel  {

	private static final long serialVersionUID = 1L;
	
	/**
	 * output-config-list
	 * 配置详细内容
	 * 
	 */
	private List<VariableBaseInfo> outputConfigList = new ArrayList<VariableBaseInfo>();
	
	/**
	 * relate-xsd 关联的XSD文件名
	 * 
	 */
	private List<String> relateXSDFileName = new ArrayList<String>();
	
	/**
	 * Explicit no-argument constructor, which JAXB needs to create the object while unmarshalling.
	 */
	public ProcessOutputModel() {}
	
	@Override
	protected ComponentVersion initComponentVersion() {
		// Supplies CV_0 to BaseModel, the same as the input model.
		return ComponentVersion.CV_0;
	}
	
	@XmlElement(name = "output-config-list")
	public List<VariableBaseInfo> getOutputConfigList() {
		return outputConfigList;
	}

	public void setOutputConfigList(List<VariableBaseInfo> outputConfigList) {
		this.outputConfigList = outputConfigList;
	}
	
	/**
	 * A list property under XmlElement writes one relate-xsd element per file name rather than a
	 * single wrapped element.
	 */
	@XmlElement(name = "relate-xsd")
	public List<String> getRelateXSDFileName() {
		return relateXSDFileName;
	}

	public void setRelateXSDFileName(List<String> relateXSDFileName) {
		this.relateXSDFileName = relateXSDFileName;
	}
}
