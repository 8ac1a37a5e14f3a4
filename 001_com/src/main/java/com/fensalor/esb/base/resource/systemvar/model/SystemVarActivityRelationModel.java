/*
 * Records one link between a system variable and an activity name, bound for XML through
 * @XmlRootElement and also Java-serialisable.
 */
package com.fensalor.esb.base.resource.systemvar.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SystemVarActivityRelationModel implements Serializable {

	private static final long serialVersionUID = 6696142419358212338L;
	
	/**
	 * SystemVarProcessRelationModel.add fills only the name and activity, so this id stays null
	 * for relations built there.
	 */
	private String varID;
	
	private String varName;
	
	private String activityName;

	public String getVarID() {
		return varID;
	}

	public void setVarID(String varID) {
		this.varID = varID;
	}

	@XmlElement
	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	@XmlElement
	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	
	

}
