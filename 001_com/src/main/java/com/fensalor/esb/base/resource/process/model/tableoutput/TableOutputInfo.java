/*
 * Top-level saved form of the table output settings, bound under the tableOutput root, with a list
 * of TableOutputBean entries written as repeated table-output-Configs elements. It extends
 * BaseModel and reports CV_1 as its component version.
 */
package com.fensalor.esb.base.resource.process.model.tableoutput;

import com.fensalor.esb.base.common.model.BaseModel;
import com.fensalor.esb.base.product.ComponentVersion;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "tableOutput")
public class TableOutputInfo extends BaseModel  {

	private static final long serialVersionUID = 2567561275169534767L;

	/**
	 * Package-private rather than private, so classes in this package can reach the list directly;
	 * it starts empty.
	 */
	List<TableOutputBean> tableOutputConfigs = new ArrayList<TableOutputBean>();

	@XmlElement(name = "table-output-Configs")
	public List<TableOutputBean> getTableOutputConfigs() {
		return tableOutputConfigs;
	}

	public void setTableOutputConfigs(List<TableOutputBean> tableOutputConfigs) {
		this.tableOutputConfigs = tableOutputConfigs;
	}

	@Override
	protected ComponentVersion initComponentVersion() {
		// Reports CV_1, where the process input, invoker and output models shown here report CV_0.
		return ComponentVersion.CV_1;
	}
}
