/*
 * Holds per-run statistics for a data process as a serializable, JAXB-bound record: an iid, the
 * process id and name, start and end timestamps, and nine int counters. The counters cover input,
 * output and overall insert, update and delete counts. Every value is set and read through plain
 * accessors with no computation, so the caller must fill in any totals. The timestamps pass
 * through TimestampAdapter when written to or read from XML.
 */
package com.fensalor.esb.base.resource.process.model.log;

import com.fensalor.esb.base.common.model.TimestampAdapter;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <pre>
 *     Title:ETLBusinessDataLogInfo
 *     描述: 数据过程处理的业务GUID统计信息模型
 * </pre>
 */
@XmlRootElement(name = "BusinessDataInfo")
public class ETLBusinessDataLogInfo implements Serializable {

	/**
	 * Fixed serialization id; keep it when adding fields so earlier serialized instances can still
	 * be read.
	 */
	private static final long serialVersionUID = -1275338497748653829L;

	private String iid;

	private String pid;
	
	private String pname;
	
	/**
	 * Null until set; the adapter on its getter controls its XML text form.
	 */
	private Timestamp startTime;

	private Timestamp endTime;

	/**
	 * 输入插入数据数量
	 */
	private int ininsertoperation;
	/**
	 * 输入更新数据数量
	 */
	private int inupdateoperation;
	/**
	 * 输入删除数据数量
	 */
	private int indeleteoperation;
	/**
	 * 输出插入数据数量
	 */
	private int outinsertoperation;
	/**
	 * 输出更新数据数量
	 */
	private int outupdateoperation;
	/**
	 * 输出删除数据数量
	 */
	private int outdeleteoperation;
	/**
	 * 插入数据数量
	 */
	private int insertoperation;
	/**
	 * 更新数据数量
	 */
	private int updateoperation;
	/**
	 * 删除数据数量
	 */
	private int deleteoperation;

	
	/**
	 * All counters are primitive ints, so they start at 0 and always marshal even when never set.
	 * Each XML element name is the field name exactly.
	 */
	@XmlElement(name = "ininsertoperation")
	public int getIninsertoperation() {
		return ininsertoperation;
	}

	public void setIninsertoperation(int ininsertoperation) {
		this.ininsertoperation = ininsertoperation;
	}
	@XmlElement(name = "inupdateoperation")
	public int getInupdateoperation() {
		return inupdateoperation;
	}

	public void setInupdateoperation(int inupdateoperation) {
		this.inupdateoperation = inupdateoperation;
	}
	@XmlElement(name = "indeleteoperation")
	public int getIndeleteoperation() {
		return indeleteoperation;
	}

	public void setIndeleteoperation(int indeleteoperation) {
		this.indeleteoperation = indeleteoperation;
	}
	@XmlElement(name = "outinsertoperation")
	public int getOutinsertoperation() {
		return outinsertoperation;
	}

	public void setOutinsertoperation(int outinsertoperation) {
		this.outinsertoperation = outinsertoperation;
	}
	@XmlElement(name = "outupdateoperation")
	public int getOutupdateoperation() {
		return outupdateoperation;
	}

	public void setOutupdateoperation(int outupdateoperation) {
		this.outupdateoperation = outupdateoperation;
	}
	@XmlElement(name = "outdeleteoperation")
	public int getOutdeleteoperation() {
		return outdeleteoperation;
	}

	public void setOutdeleteoperation(int outdeleteoperation) {
		this.outdeleteoperation = outdeleteoperation;
	}

	/**
	 * The overall insert, update and delete counters are independent of the in and out ones, and
	 * nothing here derives one from the others.
	 */
	@XmlElement(name = "insertoperation")
	public int getInsertoperation() {
		return insertoperation;
	}

	public void setInsertoperation(int insertoperation) {
		this.insertoperation = insertoperation;
	}

	@XmlElement(name = "updateoperation")
	public int getUpdateoperation() {
		return updateoperation;
	}

	public void setUpdateoperation(int updateoperation) {
		this.updateoperation = updateoperation;
	}

	@XmlElement(name = "deleteoperation")
	public int getDeleteoperation() {
		return deleteoperation;
	}

	public void setDeleteoperation(int deleteoperation) {
		this.deleteoperation = deleteoperation;
	}

	/**
	 * Returns the fixed serialization id; because the method is static and has no setter, JAXB
	 * does not treat it as an XML property.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * TimestampAdapter converts this value on marshal and unmarshal, and a null value is left out
	 * of the XML.
	 */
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
	 * iid, pid and pname are stored as given, with no check for null or empty values.
	 */
	@XmlElement(name = "iid")
	public String getIid() {
		return iid;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}
	
	@XmlElement(name = "pid")
	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
	
	@XmlElement(name = "pname")
	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}
}
