/*
 * Records one file transfer over MQ: the pool and route it used, the file's name, path and size,
 * how many bytes have been sent so far, its status, timing and caller, and any error text. JAXB
 * maps it to a fileTransport root element through the annotated getters. Each getter is paired
 * with a plain setter so the value can be written back when unmarshalling. The three timestamps go
 * through TimestampAdapter because java.sql.Timestamp has no no-argument constructor for JAXB to
 * use.
 */
package com.fensalor.esb.base.resource.filetrans.log.model;

import com.fensalor.esb.base.common.model.TimestampAdapter;
import com.fensalor.esb.base.constant.MQFileTransConstant;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 文件传输日志：一次MQ文件传输的记录
 */
@XmlRootElement(name = "fileTransport")
public class EDAFileTransport implements Serializable {

	private static final long serialVersionUID = -2905310671838265394L;

	/**
	 * 记录ID
	 */
	private String id;

	/**
	 * 文件池名称
	 */
	private String poolName;

	/**
	 * 路由链路
	 */
	private String routeLink;

	/**
	 * 文件名
	 */
	private String fileName;

	/**
	 * 文件路径
	 */
	private String filePath;

	/**
	 * 文件大小(字节)
	 */
	private long fileSize;

	/**
	 * 文件传输状态
	 */
	private MQFileTransConstant.AMQTransFileStatus fileStatus;

	/**
	 * 已传输字节数
	 */
	private long currentBytes;

	/**
	 * 传输速度
	 */
	private int speed;

	/**
	 * 节点名称
	 */
	private String nodeName;

	/**
	 * 发送时间
	 */
	private Timestamp sendTime;

	/**
	 * 开始时间
	 */
	private Timestamp startTime;

	/**
	 * 结束时间
	 */
	private Timestamp endTime;

	/**
	 * 本地还是远程
	 */
	private String location;

	/**
	 * 调用者名称
	 */
	private String callerName;

	/**
	 * 调用者类型
	 */
	private String callerType;

	/**
	 * 异常信息
	 */
	private String exceptionMsg;

	@XmlElement(name = "id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlElement(name = "poolName")
	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	@XmlElement(name = "routeLink")
	public String getRouteLink() {
		return routeLink;
	}

	public void setRouteLink(String routeLink) {
		this.routeLink = routeLink;
	}

	@XmlElement(name = "fileName")
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@XmlElement(name = "filePath")
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * A long, not an int, so files larger than 2,147,483,647 bytes fit.
	 */
	@XmlElement(name = "fileSize")
	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * The enum lives in MQFileTransConstant; JAXB writes its constant name unless that enum
	 * declares other XML values.
	 */
	@XmlElement(name = "fileStatus")
	public MQFileTransConstant.AMQTransFileStatus getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(MQFileTransConstant.AMQTransFileStatus fileStatus) {
		this.fileStatus = fileStatus;
	}

	/**
	 * Together with fileSize this gives the progress: 512 of 2048 bytes is 512 * 100 / 2048 = 25
	 * percent. Guard against a fileSize of 0 before dividing.
	 */
	@XmlElement(name = "currentBytes")
	public long getCurrentBytes() {
		return currentBytes;
	}

	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	/**
	 * Stored as an int; this class fixes no unit for it.
	 */
	@XmlElement(name = "speed")
	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	@XmlElement(name = "nodeName")
	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * The adapter converts between the Timestamp and its XML text in both directions; startTime
	 * and endTime use the same adapter.
	 */
	@XmlElement(name = "sendTime")
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp getSendTime() {
		return sendTime;
	}

	public void setSendTime(Timestamp sendTime) {
		this.sendTime = sendTime;
	}

	@XmlElement(name = "startTime")
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	@XmlElement(name = "endTime")
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	/**
	 * Free text; nothing here restricts it to particular values.
	 */
	@XmlElement(name = "location")
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@XmlElement(name = "callerName")
	public String getCallerName() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	@XmlElement(name = "callerType")
	public String getCallerType() {
		return callerType;
	}

	public void setCallerType(String callerType) {
		this.callerType = callerType;
	}

	/**
	 * Holds whatever text the caller set; nothing here clears it when the status changes.
	 */
	@XmlElement(name = "exceptionMsg")
	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public void setExceptionMsg(String exceptionMsg) {
		this.exceptionMsg = exceptionMsg;
	}
}
