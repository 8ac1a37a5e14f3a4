/*
 * A serializable settings bean for one log-clearing job, bound to XML as log-job-info through JAXB
 * annotations on its getters; ILogClearConfigManager takes it to start or stop a job and returns
 * it inside LogJobInfoList.
 */
package com.fensalor.esb.base.logging.model;

import com.fensalor.esb.base.category.CategoryType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "log-job-info")
public class LogJobInfo implements Serializable {
	private static final long serialVersionUID = -9172893134997294467L;
	private CategoryType resourceType;
	/**
	 * When an element is absent from the XML, these defaults stay: one day, start time "0:00", and
	 * the job not flagged to start.
	 */
	private int days=1;
	private String startTime="0:00";
	private boolean isNeedStart=false;
	
	@XmlElement(name="resource-type")
	public CategoryType getResourceType() {
		return resourceType;
	}
	public void setResourceType(CategoryType resourceType) {
		this.resourceType = resourceType;
	}
	@XmlElement(name="before-days")
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	@XmlElement(name="start-time")
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * The getter isNeedStart and the setter setNeedStart pair up as the bean property needStart,
	 * so keep their names matched.
	 */
	@XmlElement(name="is-need-start")
	public boolean isNeedStart() {
		return isNeedStart;
	}
	public void setNeedStart(boolean isNeedStart) {
		this.isNeedStart = isNeedStart;
	}
	
}
