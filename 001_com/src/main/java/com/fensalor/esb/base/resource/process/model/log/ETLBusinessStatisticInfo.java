/*
 * Carries the total insert, update and delete counts for one process, split into incoming and
 * outgoing sides, with the process id and name. It is a serializable, JAXB-bound record. Values
 * are only stored and returned, and nothing here sums or checks them.
 */
package com.fensalor.esb.base.resource.process.model.log;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <pre>
 * 4.数据包含总的插入更新删除信息
 * </pre>
 */
@XmlRootElement(name = "DataProcessBusinessStatisticInfo")
public class ETLBusinessStatisticInfo implements Serializable {

	/**
	 * Fixed serialization id, kept so earlier serialized instances stay readable after compatible
	 * changes.
	 */
	private static final long serialVersionUID = 8207328466427275311L;

	private String pid;
	
	private String pname;

	/**
	 * 插入数据数量
	 */
	private int inInsertCount;
	/**
	 * 更新数据数量
	 */
	private int inUpdateCount;
	/**
	 * 删除数据数量
	 */
	private int inDeleteCount;

	/**
	 * 插入数据数量
	 */
	private int outInsertCount;
	/**
	 * 更新数据数量
	 */
	private int outUpdateCount;
	/**
	 * 删除数据数量
	 */
	private int outDeleteCount;

	/**
	 * All six counters are primitive ints, so an unset counter is 0 and still appears in the XML.
	 * A negative value is accepted as given.
	 */
	@XmlElement(name = "inInsertCount")
	public int getInInsertCount() {
		return inInsertCount;
	}

	public void setInInsertCount(int inInsertCount) {
		this.inInsertCount = inInsertCount;
	}

	@XmlElement(name = "inUpdateCount")
	public int getInUpdateCount() {
		return inUpdateCount;
	}

	public void setInUpdateCount(int inUpdateCount) {
		this.inUpdateCount = inUpdateCount;
	}

	@XmlElement(name = "inDeleteCount")
	public int getInDeleteCount() {
		return inDeleteCount;
	}

	public void setInDeleteCount(int inDeleteCount) {
		this.inDeleteCount = inDeleteCount;
	}

	@XmlElement(name = "outInsertCount")
	public int getOutInsertCount() {
		return outInsertCount;
	}

	public void setOutInsertCount(int outInsertCount) {
		this.outInsertCount = outInsertCount;
	}

	@XmlElement(name = "outUpdateCount")
	public int getOutUpdateCount() {
		return outUpdateCount;
	}

	public void setOutUpdateCount(int outUpdateCount) {
		this.outUpdateCount = outUpdateCount;
	}

	@XmlElement(name = "outDeleteCount")
	public int getOutDeleteCount() {
		return outDeleteCount;
	}

	public void setOutDeleteCount(int outDeleteCount) {
		this.outDeleteCount = outDeleteCount;
	}

	/**
	 * pid and pname have no default and are left out of the XML while null.
	 */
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
