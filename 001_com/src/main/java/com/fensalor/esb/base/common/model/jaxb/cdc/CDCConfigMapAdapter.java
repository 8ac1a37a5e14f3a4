/*
 * Converts a map from schema/table name pairs to CDC item details into an array of key/value
 * holder objects and back, so JAXB can write and read the map as a list of entries. marshal copies
 * the map's entries into a fixed-size array. unmarshal rebuilds a HashMap from that array. main is
 * a standalone demonstration that marshals a sample CDCInfo to XML and prints it.
 */
package com.fensalor.esb.base.common.model.jaxb.cdc;

import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo.SchemaTableNamePair;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;
import com.fensalor.esb.base.util.xml.JAXBUtil;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.adapters.XmlAdapter;

public class CDCConfigMapAdapter extends XmlAdapter<CDCConfigMapValues[], Map<SchemaTableNamePair,CDCItemInfo>> {
	public CDCConfigMapAdapter(){
		
	}
	
	@Override
	public CDCConfigMapValues[] marshal(Map<SchemaTableNamePair,CDCItemInfo> mapBean) throws Exception {
		
		// The array length equals the map size and index advances once per entry, so every slot is
		// filled, in the map's iteration order.
		CDCConfigMapValues[] values = new CDCConfigMapValues[mapBean.size()];
        int index = 0;
        for (java.util.Map.Entry<SchemaTableNamePair,CDCItemInfo> entry : mapBean.entrySet())
        	values[index++] = new CDCConfigMapValues(entry.getKey(), entry.getValue());
        return values;
	}
	
	@Override
	public Map<SchemaTableNamePair,CDCItemInfo> unmarshal(CDCConfigMapValues[] valueBeans) throws Exception {
		// A HashMap keeps no order, and if the array repeats a key the last pair wins.
		Map<SchemaTableNamePair,CDCItemInfo> result = new HashMap<SchemaTableNamePair,CDCItemInfo>();
        for (CDCConfigMapValues itemBean : valueBeans)
            result.put(itemBean.getKey(), itemBean.getValue());
        return result;
	}
	
	/**
	 * Adds one item under the names schema and table, then prints the XML that JAXBUtil produces
	 * for CDCInfo.
	 */
	public static void main(String[] args){
		CDCInfo info = new CDCInfo();
		CDCItemInfo itemInfo = new CDCItemInfo();
		itemInfo.setId("111");
		itemInfo.setOwner("own");
		itemInfo.setSourceSchema("schema");
		itemInfo.setSourceTable("table");
		info.addCDCItemInfo("schema", "table", itemInfo);
		try {
			String marshToXmlBinding = JAXBUtil.marshToXmlBinding(CDCInfo.class, info);
			System.out.println(marshToXmlBinding);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}
}
