/*
 * Gives per-job execution statistics: the total number of runs, the successful runs and the failed
 * runs, keyed by job ID and name along with the service they target. JAXB binds it to a
 * scheduleStasticLogInfo element through its getters. The counts are set independently of one
 * another.
 */
package com.fensalor.esb.base.resource.scheduler.model.log;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 调度执行统计：按调度任务统计的执行总次数、成功次数和失败次数
 */
@XmlRootElement(name = "scheduleStasticLogInfo")
public class ScheduleStasticLogInfo implements Serializable {

	private static final long serialVersionUID = -3095178246152707461L;

	/**
	 * 调度任务ID
	 */
	private String jobId;

	/**
	 * 调度任务名称
	 */
	private String jobName;

	/**
	 * 服务ID
	 */
	private String serviceId;

	/**
	 * 服务名称
	 */
	private String serviceName;

	/**
	 * 执行总次数
	 */
	private Integer totalCount;

	/**
	 * 成功次数
	 */
	private Integer normalCount;

	/**
	 * 失败次数
	 */
	private Integer exceptionCount;

	@XmlElement(name = "jobId")
	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	@XmlElement(name = "jobName")
	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	@XmlElement(name = "serviceId")
	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	@XmlElement(name = "serviceName")
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Returns the boxed value as set, which may be null, so check for null before doing arithmetic
	 * on it.
	 */
	@XmlElement(name = "totalCount")
	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	@XmlElement(name = "normalCount")
	public Integer getNormalCount() {
		return normalCount;
	}

	public void setNormalCount(Integer normalCount) {
		this.normalCount = normalCount;
	}

	/**
	 * Nothing here requires the failure count to equal totalCount minus normalCount.
	 */
	@XmlElement(name = "exceptionCount")
	public Integer getExceptionCount() {
		return exceptionCount;
	}

	public void setExceptionCount(Integer exceptionCount) {
		this.exceptionCount = exceptionCount;
	}
}
