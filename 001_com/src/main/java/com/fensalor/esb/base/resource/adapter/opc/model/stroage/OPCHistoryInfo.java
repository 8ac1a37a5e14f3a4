/*
 * One collected reading, made up of item id, value text, quality code and time, with no XML
 * binding and no checks.
 */
package com.fensalor.esb.base.resource.adapter.opc.model.stroage;

import java.io.Serializable;
import java.util.Date;

/**
 * 一次采集到的数据项取值，交给存储器保存为实时值或历史记录。
 */
public class OPCHistoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemID;

	private String value;

	private short quality;

	private Date time;

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public short getQuality() {
		return quality;
	}

	/**
	 * A short, so it reads 0 until set.
	 */
	public void setQuality(short quality) {
		this.quality = quality;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * Stores the caller's Date without copying, so later changes to it alter this reading.
	 */
	public void setTime(Date time) {
		this.time = time;
	}
}
