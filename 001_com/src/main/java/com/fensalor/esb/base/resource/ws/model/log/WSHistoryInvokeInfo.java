/*
 * Aggregated invocation statistics for one service: calls per second, the total call count, the
 * count of calls that ended in an exception, and the exception percentage. It is a plain bean with
 * no JAXB annotations. No field is derived from another, so exceptionPercent is not recomputed
 * when the counts change, and the caller has to keep the values consistent.
 */
package com.fensalor.esb.base.resource.ws.model.log;

import java.io.Serializable;

public class WSHistoryInvokeInfo implements Serializable {

	private static final long serialVersionUID = 5831051776958910943L;

	private String serviceId;
	
	private double invokeTimesPerSecond;
	
	/**
	 * An int count wraps to a negative value past Integer.MAX_VALUE calls.
	 */
	private int totalInvokeTimes;
	
	private int exceptionInvokeTimes;

	private double exceptionPercent;
	
	public double getExceptionPercent() {
		return exceptionPercent;
	}

	public void setExceptionPercent(double exceptionPercent) {
		this.exceptionPercent = exceptionPercent;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public double getInvokeTimesPerSecond() {
		return invokeTimesPerSecond;
	}

	public void setInvokeTimesPerSecond(double invokeTimesPerSecond) {
		this.invokeTimesPerSecond = invokeTimesPerSecond;
	}

	public int getTotalInvokeTimes() {
		return totalInvokeTimes;
	}

	public void setTotalInvokeTimes(int totalInvokeTimes) {
		this.totalInvokeTimes = totalInvokeTimes;
	}

	public int getExceptionInvokeTimes() {
		return exceptionInvokeTimes;
	}

	public void setExceptionInvokeTimes(int exceptionInvokeTimes) {
		this.exceptionInvokeTimes = exceptionInvokeTimes;
	}
}
