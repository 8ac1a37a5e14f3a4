/*
 * Converts between a map from SchemaTableNamePair to FlashbackTableItem and an array of
 * FlashbackMapValues pairs, so JAXB can write the map as a list of elements and read it back.
 * marshal wraps each entry in a pair, and unmarshal rebuilds a map from the pairs. main builds a
 * FlashbackInfo with one table item and prints the XML that JAXBUtil produces from it, which
 * exercises this adapter.
 */
package com.fensalor.esb.base.common.model.jaxb;

import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.resource.flashback.model.FlashbackTableItem;
import com.fensalor.esb.base.util.xml.JAXBUtil;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB需要的MAP适配器，将MAP结构转换成适配类型
 * 并在XML序列化的时候可以使用.
 *
 */
public class FlashbackMapAdapter extends 
XmlAdapter<FlashbackMapValues[], Map<FlashbackInfo.SchemaTableNamePair, FlashbackTableItem>>{

	
	@Override
	public FlashbackMapValues[] marshal(Map<FlashbackInfo.SchemaTableNamePair, FlashbackTableItem> map) throws Exception {
		// The array is sized exactly to the map and filled in the map's iteration order, one pair
		// per entry.
		FlashbackMapValues[] flashbackMapValues = new FlashbackMapValues[map.size()];
		int i = 0;
		for (Map.Entry<FlashbackInfo.SchemaTableNamePair, FlashbackTableItem> entry : map.entrySet()) {
			flashbackMapValues[i++] = new FlashbackMapValues(entry.getKey(),
					entry.getValue());
		}
		return flashbackMapValues;
	}

	@Override
	public Map<FlashbackInfo.SchemaTableNamePair, FlashbackTableItem> unmarshal(
			FlashbackMapValues[] flashbackMapValues) throws Exception {
		// A HashMap does not keep array order, and if two pairs share a key, the later pair's
		// value is kept.
		Map<FlashbackInfo.SchemaTableNamePair, FlashbackTableItem> map = new HashMap<FlashbackInfo.SchemaTableNamePair, FlashbackTableItem>();
		for (FlashbackMapValues c : flashbackMapValues)
			map.put(c.getKey(), c.getValue());
		return map;
	}

	/**
	 * Sample run: one FlashbackInfo named flashback1 with one table item, marshalled and printed
	 * to standard output; a JAXBException is printed rather than thrown.
	 */
	public static void main(String[] args) {
		FlashbackInfo fb = new FlashbackInfo();
		fb.setName("flashback1");
		FlashbackTableItem item = new FlashbackTableItem();
		// The item is given the same id as fb.
		item.setId(fb.getId());
		item.setSchemaName("schemaName1");
		item.setTableName("tableName1");
		item.addPrimaryKeyColumn("primaryKeyColumn1");
		item.addBackupColumn("backupColumn1");
		item.setDeltaTableName("deltaTableName1");
		
		fb.addFlashbackTableItem(item);
		String xml;
		try {
			xml = JAXBUtil.marshToXmlBinding(FlashbackInfo.class, fb);
			System.out.println(xml);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		
	}
}
