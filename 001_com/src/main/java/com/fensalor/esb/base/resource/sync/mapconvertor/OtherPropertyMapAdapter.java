/*
 * Converts between a HashMap of extra properties and OtherPropertyMapConvertor, a list of key and
 * value entries, so that JAXB can bind the map as XML. A null input gives null in both directions.
 */
package com.fensalor.esb.base.resource.sync.mapconvertor;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class OtherPropertyMapAdapter extends
		XmlAdapter<OtherPropertyMapConvertor, HashMap<String, Object>> {

	@Override
	public HashMap<String, Object> unmarshal(OtherPropertyMapConvertor map)
			throws Exception {
		if (map == null) {
			return null;
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		// Entries are put in list order, so if a key appears twice the later value wins.
		for (OtherPropertyMapConvertor.MapEntry e : map.getEntrys()) {
			result.put(e.getKey(), e.getValue());
		}
		return result;
	}

	@Override
	public OtherPropertyMapConvertor marshal(HashMap<String, Object> map)
			throws Exception {
		if (map == null) {
			return null;
		}
		OtherPropertyMapConvertor convertor = new OtherPropertyMapConvertor();
		// Entries are added in the HashMap's iteration order, which Java leaves unspecified.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			OtherPropertyMapConvertor.MapEntry mapEntry = new OtherPropertyMapConvertor.MapEntry();
			mapEntry.setKey(entry.getKey());
			mapEntry.setValue(entry.getValue());
			convertor.addEntry(mapEntry);
		}

		return convertor;
	}
}
