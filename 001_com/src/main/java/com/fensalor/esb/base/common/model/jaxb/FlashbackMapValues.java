/*
 * Mutable key/value holder for one entry of a flashback table map, used by FlashbackMapAdapter as
 * the XML form of that entry. The no-argument constructor lets JAXB create the object before
 * filling key and value through the setters.
 */
package com.fensalor.esb.base.common.model.jaxb;

import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.resource.flashback.model.FlashbackTableItem;

/**
 * Flashback 映射适配器的值
 * 
 */
public class FlashbackMapValues {

	public FlashbackMapValues() {
	}
	
	public FlashbackMapValues(FlashbackInfo.SchemaTableNamePair key, FlashbackTableItem value) {
		super();
		this.key = key;
		this.value = value;
	}

	private FlashbackInfo.SchemaTableNamePair key;
	
	private FlashbackTableItem value;
	
	public FlashbackInfo.SchemaTableNamePair getKey() {
		return key;
	}
	public void setKey(FlashbackInfo.SchemaTableNamePair key) {
		this.key = key;
	}
	public FlashbackTableItem getValue() {
		return value;
	}
	public void setValue(FlashbackTableItem value) {
		this.value = value;
	}

}
