/*
 * Converts a String-to-String map to an array of MapValues pairs and back, so JAXB can serialize
 * the map. marshal fills the array in the map's iteration order.
 */
package com.fensalor.esb.base.common.model.jaxb;

import com.fensalor.logging.Logger;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB 需要用适配器把 MAP 结构转换成适配类。
 * 序列化成 XML 文件的时候需要使用适配器。
 *
 */
public class MapValuesAdapter extends
		XmlAdapter<MapValues[], Map<String, String>> {
	static Logger logger = Logger.getLogger(MapValuesAdapter.class.getName());

	@Override
	public MapValues[] marshal(Map<String, String> map) throws Exception {
		MapValues[] mapValues = new MapValues[map.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			mapValues[i++] = new MapValues(entry.getKey(), entry.getValue());
		}
		return mapValues;
	}

	@Override
	public Map<String, String> unmarshal(MapValues[] mapValues)
			throws Exception {
		// Entries are rebuilt into a HashMap, so array order is lost, and if a key repeats, the
		// last pair's value wins.
		Map<String, String> r = new HashMap<String, String>();
		for (MapValues c : mapValues)
			r.put(c.key, c.value);
		return r;
	}
}
