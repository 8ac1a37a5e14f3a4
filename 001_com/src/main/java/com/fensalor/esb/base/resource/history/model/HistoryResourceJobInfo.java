/*
 * Serializable JAXB bean describing one history-resource clear job: the resource type it applies
 * to, a version number, a start time string and whether the job should be started.
 */
package com.fensalor.esb.base.resource.history.model;

import com.fensalor.esb.base.category.CategoryType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "history-resource-job-info")
public class HistoryResourceJobInfo implements Serializable {
	private static final long serialVersionUID = -9172893134997294467L;
	private CategoryType resourceType;
	/**
	 * Defaults hold until a setter runs or unmarshalled XML supplies the element: version 3, start
	 * time "0:00" and not started.
	 */
	private int versionNumber = 3;
	private String startTime = "0:00";
	private boolean isNeedStart = false;

	@XmlElement(name = "resource-type")
	public CategoryType getResourceType() {
		return resourceType;
	}

	public void setResourceType(CategoryType resourceType) {
		this.resourceType = resourceType;
	}

	@XmlElement(name = "start-time")
	public String getStartTime() {
		return startTime;
	}

	/**
	 * The XML element name is used exactly as written, so XML data must use this same name for the
	 * value to bind.
	 */
	@XmlElement(name = "version-umber")
	public int getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * JAXB takes the property from this getter and setNeedStart, so the XML element is
	 * is-need-start.
	 */
	@XmlElement(name = "is-need-start")
	public boolean isNeedStart() {
		return isNeedStart;
	}

	public void setNeedStart(boolean isNeedStart) {
		this.isNeedStart = isNeedStart;
	}

}
