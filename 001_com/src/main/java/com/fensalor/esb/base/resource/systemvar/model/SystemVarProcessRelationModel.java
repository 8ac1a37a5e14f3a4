/*
 * Gathers, for one process definition, the distinct pairs of system variable name and activity
 * name that refer to it. add builds a string key for each pair, records it in tempVarMessage and
 * appends a relation only the first time that key is seen. The key set and the relation list stay
 * in step only while both change through add. The process id and name default to empty strings,
 * not null.
 */
package com.fensalor.esb.base.resource.systemvar.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SystemVarProcessRelationModel implements Serializable {

	private static final long serialVersionUID = 3595432102748905393L;

	private Set<String> tempVarMessage = new HashSet<String>();

	public Set<String> getTempVarMessage() {
		return tempVarMessage;
	}

	public void setTempVarMessage(Set<String> tempVarMessage) {
		this.tempVarMessage = tempVarMessage;
	}

	public void setRelations(List<SystemVarActivityRelationModel> relations) {
		this.relations = relations;
	}

	@XmlElement
	public List<SystemVarActivityRelationModel> getRelations() {
		return relations;
	}

	private String processID = "";

	private String processName = "";

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getProcessID() {
		return processID;
	}

	public void setProcessID(String processID) {
		this.processID = processID;
	}

	private List<SystemVarActivityRelationModel> relations = new ArrayList<SystemVarActivityRelationModel>();

	public void add(String varName, String activityName) {
		// The key prefixes varName with its length, so distinct pairs such as ("ab","c") and
		// ("a","bc") give distinct keys.
		String key = relationKey(varName, activityName);
		// Adding a pair a second time does nothing, so repeated add calls leave one relation.
		if (tempVarMessage.contains(key)) {
			return;
		}
		tempVarMessage.add(key);
		SystemVarActivityRelationModel re = new SystemVarActivityRelationModel();
		re.setVarName(varName);
		re.setActivityName(activityName);
		relations.add(re);
	}

	/**
	 * String.valueOf turns a null varName into the text null, so (null, "x") gives the key
	 * 4:nullx.
	 */
	private static String relationKey(String varName, String activityName) {
		return String.valueOf(varName).length() + ":" + varName + activityName;
	}
}
