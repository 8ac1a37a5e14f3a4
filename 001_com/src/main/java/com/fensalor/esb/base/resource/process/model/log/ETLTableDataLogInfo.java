/*
 * Records per-table row counts for one run of a data process: the table, the process source, the
 * flow direction, the start and end times, and the number of rows inserted, updated and deleted.
 * The values live in plain fields that are reached only through getter and setter pairs. JAXB
 * binds each annotated getter to a child element of a TableDataInfo root. Serializable lets the
 * same object also travel as a Java object.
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
 *     Title:ETLTableDataLogInfo
 *     描述: 数据过程处理的表数据统计信息模型（同ETLBusinessDataLogInfo的计数方式）
 * </pre>
 */
@XmlRootElement(name = "TableDataInfo")
public class ETLTableDataLogInfo implements Serializable {

	private static final long serialVersionUID = 5608426417362040863L;

	/**
	 * 表名
	 */
	private String name;

	/**
	 * 数据过程源名称
	 */
	private String sourceName;

	/**
	 * 数据流向：流入或流出
	 */
	private String way;

	/**
	 * Holds no value until setStartTime is called. It is written to XML through TimestampAdapter,
	 * which is declared on its getter.
	 */
	private Timestamp startTime;

	/**
	 * Paired with startTime to bound the run. Neither setter checks that endTime comes after
	 * startTime.
	 */
	private Timestamp endTime;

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
	 * Each element name is spelled out here and matches the field name exactly, so renaming a
	 * field leaves the XML unchanged.
	 */
	@XmlElement(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(name = "sourceName")
	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	@XmlElement(name = "way")
	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	/**
	 * The adapter is declared on the getter, so JAXB converts the Timestamp through
	 * TimestampAdapter both when writing and when reading this element.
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
	 * The count is a primitive int, so an unset count is written as 0 rather than left out. The
	 * setter stores any value, including a negative one.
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
}
