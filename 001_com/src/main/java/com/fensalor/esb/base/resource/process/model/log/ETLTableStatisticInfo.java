/*
 * Records insert, delete and update counts for one table, together with the table name, the data
 * component name, the routing mode and the time of the operation. It is a serializable, JAXB-bound
 * record. It performs no aggregation, and callers set each count directly.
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
 * 3.数据表对应的插入更新删除信息
 * </pre>
 */
@XmlRootElement(name = "DataProcessTableStatisticInfo")
public class ETLTableStatisticInfo implements Serializable {

	/**
	 * Fixed serialization id; changing it would stop earlier serialized instances from being read.
	 */
	private static final long serialVersionUID = 6714538888595513596L;

	/**
	 * 表名
	 */
	private String tableName;
	/**
	 * 数据组件名称
	 */
	private String processSourceName;
	/**
	 * 数据路由方式
	 */
	private String dataWay;
	/**
	 * 插入数据数量
	 */
	private int insertCount;
	/**
	 * 删除数据数量
	 */
	private int deleteCount;
	/**
	 * 更新数据数量
	 */
	private int updateCount;
	
	/**
	 * 操作数据的时间
	 */
	private Timestamp statTime;
	
	
	/**
	 * Written and read through TimestampAdapter; it stays null, and absent from the XML, until
	 * set.
	 */
	@XmlElement(name = "statTime")
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp getStatTime() {
		return statTime;
	}

	public void setStatTime(Timestamp statTime) {
		this.statTime = statTime;
	}

	@XmlElement(name = "tableName")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@XmlElement(name = "processSourceName")
	public String getProcessSourceName() {
		return processSourceName;
	}

	public void setProcessSourceName(String processSourceName) {
		this.processSourceName = processSourceName;
	}

	/**
	 * dataWay is a free string, and no set of allowed routing values is enforced here.
	 */
	@XmlElement(name = "dataWay")
	public String getDataWay() {
		return dataWay;
	}

	public void setDataWay(String dataWay) {
		this.dataWay = dataWay;
	}

	/**
	 * Counts are primitive ints starting at 0. The class keeps no relation between them and does
	 * not reject negative values.
	 */
	@XmlElement(name = "insertCount")
	public int getInsertCount() {
		return insertCount;
	}

	public void setInsertCount(int insertCount) {
		this.insertCount = insertCount;
	}

	@XmlElement(name = "deleteCount")
	public int getDeleteCount() {
		return deleteCount;
	}

	public void setDeleteCount(int deleteCount) {
		this.deleteCount = deleteCount;
	}

	@XmlElement(name = "updateCount")
	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

}
