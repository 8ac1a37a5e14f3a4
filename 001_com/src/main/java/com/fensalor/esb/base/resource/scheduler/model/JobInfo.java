/*
 * Defines a scheduled job. The job names a cron expression, the service it targets (by type, ID
 * and name), the operation to apply to that service, and two flags: whether the job is active and
 * whether it starts along with the ESB. JAXB binds it to a job-info element whose child names use
 * hyphenated spelling. The serviceType field starts as PROCESS, so a new job targets a process
 * unless something else is set.
 */
package com.fensalor.esb.base.resource.scheduler.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 调度任务定义：按cron表达式对一个服务执行一个操作。
 */
@XmlRootElement(name = "job-info")
public class JobInfo implements Serializable {

	private static final long serialVersionUID = -1564320970357731885L;

	/**
	 * 调度任务ID
	 */
	private String id;

	/**
	 * 调度任务名称
	 */
	private String name;

	/**
	 * Quartz cron表达式
	 */
	private String cronExpression;

	/**
	 * 被调度的服务类型
	 */
	private ServiceType serviceType = ServiceType.PROCESS;

	/**
	 * 被调度的服务ID
	 */
	private String serviceId;

	/**
	 * 被调度的服务名称
	 */
	private String serviceName;

	/**
	 * 对服务执行的操作，取ScheduleOperation的key
	 */
	private String operationName;

	/**
	 * 是否已激活
	 */
	private boolean active;

	/**
	 * 是否随ESB启动
	 */
	private boolean startupWithESB;

	/**
	 * 调度表达式的种类：定时（每天/每周）、周期（间隔执行）、自定义cron表达式。
	 */
	public static enum ExprType implements Serializable {
		/**
		 * No field of JobInfo holds this type, so the kind of expression is not stored with the
		 * job. It is declared here for other code to use.
		 */
		TIMING, REALTIME, CUSTOM
	}

	/**
	 * 被调度的服务类型；其名称用作Quartz的作业组和触发器组名的前缀。
	 */
	public static enum ServiceType implements Serializable {
		/**
		 * PROCESS is the only constant, so every job necessarily targets a process.
		 */
		PROCESS
	}

	@XmlElement(name="id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlElement(name="name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The expression is stored as plain text. Its syntax is not checked here and is only tested
	 * when a Quartz trigger is built from it.
	 */
	@XmlElement(name="cron-expression")
	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	/**
	 * JAXB writes the enum by its constant name, for example "PROCESS". A value that matches no
	 * constant cannot be read back as a ServiceType.
	 */
	@XmlElement(name="service-type")
	public ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	@XmlElement(name="service-id")
	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	@XmlElement(name="service-name")
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Kept as free text rather than as a ScheduleOperation, so any string is accepted here. Only
	 * code that matches it against the operation keys can reject an unknown one.
	 */
	@XmlElement(name="operation-name")
	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	/**
	 * A primitive boolean, so a job created without this element reads as inactive.
	 */
	@XmlElement(name="is-active")
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@XmlElement(name="is-startup-with-esb")
	public boolean isStartupWithESB() {
		return startupWithESB;
	}

	public void setStartupWithESB(boolean startupWithESB) {
		this.startupWithESB = startupWithESB;
	}
}
