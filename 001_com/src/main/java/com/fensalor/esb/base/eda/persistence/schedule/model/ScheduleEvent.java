/*
 * Event carrying one schedule-execution log record through the EDA channels. Every instance starts
 * with its own random ID, a SCHEDULE category and an empty log object, all of which setters may
 * replace.
 */
package com.fensalor.esb.base.eda.persistence.schedule.model;

import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.EDACategory;
import com.fensalor.esb.base.resource.scheduler.model.log.EDAScheduleLog;

import java.util.UUID;

public class ScheduleEvent implements CommonEvent {
	public ScheduleEvent(){
	}
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	
	/**
	 * Starts non-null so callers can fill fields straight through the getter; the SQL generator
	 * reads it without a null check.
	 */
	private EDAScheduleLog edaScheduleLog =new EDAScheduleLog();
	
	private EDACategory category;
	
	public EDAScheduleLog getEdaScheduleLog() {
		return edaScheduleLog;
	}

	public void setEdaScheduleLog(EDAScheduleLog edaScheduleLog) {
		this.edaScheduleLog = edaScheduleLog;
	}

	@Override
	public EDACategory getCategory() {
		return category;
	}


	public void setCategory(EDACategory category) {
		this.category = category;
	}
	
	{
		// The initializer block runs on every construction before the constructor body, so each
		// new event gets a fresh UUID and a SCHEDULE category.
		this.id = UUID.randomUUID().toString();
		this.category = new EDACategory("SCHEDULE",null,null);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id=id;
		
	}
}
