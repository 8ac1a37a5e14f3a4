/*
 * Carries per-process run statistics, namely the total number of instances, how many ended
 * normally and how many raised exceptions, keyed by process ID and name. JAXB binds it to a
 * processStasticLogInfo element through its getters. The three counts are set independently.
 */
package com.fensalor.esb.base.resource.process.model.log;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 流程运行统计：按流程统计的实例总数、正常数和异常数
 */
@XmlRootElement(name = "processStasticLogInfo")
public class ProcessStasticLogInfo implements Serializable {

	private static final long serialVersionUID = 3872406539925418411L;

	/**
	 * 流程ID
	 */
	private String processId;

	/**
	 * 流程名称
	 */
	private String processName;

	/**
	 * 实例总数
	 */
	private long totalCount;

	/**
	 * 正常结束的实例数
	 */
	private long normalCount;

	/**
	 * 异常的实例数
	 */
	private long exceptionCount;

	@XmlElement(name = "processId")
	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	@XmlElement(name = "processName")
	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	/**
	 * The counts are primitive longs, so a count that was never set is written as 0. Nothing here
	 * requires normalCount plus exceptionCount to equal totalCount.
	 */
	@XmlElement(name = "totalCount")
	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	@XmlElement(name = "normalCount")
	public long getNormalCount() {
		return normalCount;
	}

	public void setNormalCount(long normalCount) {
		this.normalCount = normalCount;
	}

	@XmlElement(name = "exceptionCount")
	public long getExceptionCount() {
		return exceptionCount;
	}

	public void setExceptionCount(long exceptionCount) {
		this.exceptionCount = exceptionCount;
	}
}
