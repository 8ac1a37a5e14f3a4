/*
 * Records one execution of a scheduled job. It names the job and the service it ran against, the
 * service type as text, the invocation time and whether the run failed, with the failure message.
 * JAXB maps it to a scheduleLog element through the annotated getters, and the time passes through
 * TimestampAdapter. Every field is a plain value that the setters store unchecked.
 */
package com.fensalor.esb.base.resource.scheduler.model.log;

import com.fensalor.esb.base.common.model.TimestampAdapter;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 一次调度执行的日志
 */
@XmlRootElement(name = "scheduleLog")
public class EDAScheduleLog implements Serializable {

	private static final long serialVersionUID = 7254381926304528613L;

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
	 * 服务类型，JobInfo.ServiceType的名称
	 */
	private String serviceType;

	/**
	 * 执行时间；为空时写入日志的时刻
	 */
	private Timestamp invokeTime;

	/**
	 * 是否失败：y失败，n成功
	 */
	private String failedFlag;

	/**
	 * 失败信息
	 */
	private String failedMsg;

	/**
	 * The jobId, jobName, serviceId and serviceName values are copied into each log entry, so the
	 * log still reads correctly after the job itself changes.
	 */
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
	 * Plain text, not the enum, so an entry still loads when its type name no longer matches a
	 * constant. For example, a process job logs "PROCESS".
	 */
	@XmlElement(name = "serviceType")
	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * A null time is left out of the XML. The time is filled in only by whatever code writes the
	 * entry, not by this class.
	 */
	@XmlElement(name = "invokeTime")
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp getInvokeTime() {
		return invokeTime;
	}

	public void setInvokeTime(Timestamp invokeTime) {
		this.invokeTime = invokeTime;
	}

	/**
	 * A string rather than a boolean. The setter accepts any text, so readers should test for the
	 * expected flag values explicitly.
	 */
	@XmlElement(name = "failedFlag")
	public String getFailedFlag() {
		return failedFlag;
	}

	public void setFailedFlag(String failedFlag) {
		this.failedFlag = failedFlag;
	}

	@XmlElement(name = "failedMsg")
	public String getFailedMsg() {
		return failedMsg;
	}

	public void setFailedMsg(String failedMsg) {
		this.failedMsg = failedMsg;
	}
}
