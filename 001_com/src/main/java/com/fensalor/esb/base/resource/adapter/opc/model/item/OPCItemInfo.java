/*
 * One OPC data item, bound to XML by JAXB through its annotated getters. It holds the item's
 * identity and the most recent reading, kept as text plus the data type name that describes it.
 */
package com.fensalor.esb.base.resource.adapter.opc.model.item;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 一个OPC数据项：标识、别名，以及最近读到的值、数据类型、品质和时间戳。
 */
@XmlRootElement(name = "OPCItemInfo")
public class OPCItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemID;

	private String itemAlias;

	// 值的数据类型，如String、Double、Integer[Array]
	private String dataType;

	// 值的文本形式
	private String value;

	// OPC品质码
	private short quality;

	// 值的时间戳
	private Date time;

	@XmlElement
	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	@XmlElement
	public String getItemAlias() {
		return itemAlias;
	}

	public void setItemAlias(String itemAlias) {
		this.itemAlias = itemAlias;
	}

	@XmlElement
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@XmlElement
	public String getValue() {
		return value;
	}

	/**
	 * The reading is held as text; dataType tells how to interpret it, and no parsing is done
	 * here.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * A short, so it reads 0 until set; the code is stored without being checked.
	 */
	@XmlElement
	public short getQuality() {
		return quality;
	}

	public void setQuality(short quality) {
		this.quality = quality;
	}

	@XmlElement
	public Date getTime() {
		return time;
	}

	/**
	 * Stores the caller's Date without copying; JAXB writes it as an XML date-time.
	 */
	public void setTime(Date time) {
		this.time = time;
	}
}
