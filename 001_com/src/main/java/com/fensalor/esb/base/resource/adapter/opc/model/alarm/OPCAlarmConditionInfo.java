/*
 * Describes one alarm condition as an item ID, a comparison operator from OperationTypeEnum and a
 * value held as text, each exposed to JAXB through an annotated getter.
 */
package com.fensalor.esb.base.resource.adapter.opc.model.alarm;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "OPCAlarmConditionInfo")
public class OPCAlarmConditionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemID;

	private OperationTypeEnum operation;

	/**
	 * Kept as a string whatever the item's type; nothing here parses or checks it.
	 */
	private String value;

	@XmlElement
	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	@XmlElement
	public OperationTypeEnum getOperation() {
		return operation;
	}

	public void setOperation(OperationTypeEnum operation) {
		this.operation = operation;
	}

	@XmlElement
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
