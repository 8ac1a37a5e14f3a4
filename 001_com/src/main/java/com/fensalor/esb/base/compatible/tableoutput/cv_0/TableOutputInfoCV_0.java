/*
 * Wraps a list of CV_0 table-output beans as the tableOutput XML root; this is the class that
 * TableOutputModelDefinition maps to CV_0.
 */
package com.fensalor.esb.base.compatible.tableoutput.cv_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="tableOutput")
public class TableOutputInfoCV_0 implements Serializable {

	private static final long serialVersionUID = 2567561275169534767L;
	
    List<TableOutputBeanCV_0> tableOutputConfigs = new ArrayList<TableOutputBeanCV_0>();
    
    /**
     * Each bean appears as a repeated table-output-Configs element, and the list starts empty, not
     * null.
     */
    @XmlElement(name="table-output-Configs")
    public List<TableOutputBeanCV_0> getTableOutputConfigs() {
		return tableOutputConfigs;
	}

	public void setTableOutputConfigs(List<TableOutputBeanCV_0> tableOutputConfigs) {
		this.tableOutputConfigs = tableOutputConfigs;
	}
}
