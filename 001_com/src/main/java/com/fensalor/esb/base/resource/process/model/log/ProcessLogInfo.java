/*
 * Describes one run of a process instance: which process it belongs to, when it started and ended,
 * the state it finished in, and for a failed run the exception text and the data being handled at
 * the time. JAXB reads and writes it as a processLogInfo element through the annotated getters,
 * and both timestamps pass through TimestampAdapter. The setters store their arguments without any
 * check.
 */
package com.fensalor.esb.base.resource.process.model.log;

import com.fensalor.esb.base.common.model.TimestampAdapter;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 流程实例运行日志
 */
@XmlRootElement(name = "processLogInfo")
public class ProcessLogInfo implements Serializable {

	private static final long serialVersionUID = -6951370382148092917L;

	/**
	 * 流程实例ID
	 */
	private String processInstanceId;

	/**
	 * 流程ID
	 */
	private String processId;

	/**
	 * 流程名称
	 */
	private String processName;

	/**
	 * 开始时间
	 */
	private Timestamp startTime;

	/**
	 * 结束时间
	 */
	private Timestamp endTime;

	/**
	 * 实例状态，如ended、exception
	 */
	private String state;

	/**
	 * 运行时异常信息
	 */
	private String runtimeException;

	/**
	 * 出错时的数据
	 */
	private String exceptionData;

	@XmlElement(name = "processInstanceId")
	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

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
	 * TimestampAdapter does the conversion in both directions, so the XML form of the time depends
	 * entirely on that adapter.
	 */
	@XmlElement(name = "startTime")
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	/**
	 * Holds no value while the instance is still running or until a caller sets it. A null time is
	 * left out of the XML.
	 */
	@XmlElement(name = "endTime")
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	/**
	 * The state is a free string. The setter accepts any text, so readers must compare it against
	 * the expected words themselves.
	 */
	@XmlElement(name = "state")
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * This is a String, not a Throwable, so only text survives serialization. The stack trace is
	 * kept only if the caller puts it into the text.
	 */
	@XmlElement(name = "runtimeException")
	public String getRuntimeException() {
		return runtimeException;
	}

	public void setRuntimeException(String runtimeException) {
		this.runtimeException = runtimeException;
	}

	/**
	 * Stored as text. Binary payloads must be encoded by the caller before they are set here.
	 */
	@XmlElement(name = "exceptionData")
	public String getExceptionData() {
		return exceptionData;
	}

	public void setExceptionData(String exceptionData) {
		this.exceptionData = exceptionData;
	}
}
