/*
 * Lets JAXB write the map from variable name to OprimizeEntity as an array of VarMapValue pairs
 * and read it back. marshal copies entries in the map's iteration order, and unmarshal puts them
 * into a LinkedHashMap so the order found in the XML is kept.
 */
package com.fensalor.esb.base.common.model.optimize;

import com.fensalor.esb.base.common.model.optimize.VarOptimizeInfo.OprimizeEntity;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class VarMapAdepter extends
		XmlAdapter<VarMapValue[], Map<String, OprimizeEntity>> {

	private static Logger logger = Logger.getLogger(VarMapAdepter.class
			.getName());

	public VarMapAdepter() {

	}

	@Override
	public VarMapValue[] marshal(Map<String, OprimizeEntity> treeMap)
			throws Exception {
		if (logger.isLoggable(Level2.DEBUG)) {
			logger.debug("MapValuesAdapter marshal begin");
		}
		// The array length equals the map size and index advances once per entry, so every slot is
		// filled.
		VarMapValue[] varMapVals = new VarMapValue[treeMap.size()];
		int index = 0;
		for (Map.Entry<String, OprimizeEntity> entry : treeMap.entrySet())
			varMapVals[index++] = new VarMapValue(entry.getKey(),
					entry.getValue());
		return varMapVals;
	}

	@Override
	public Map<String, OprimizeEntity> unmarshal(VarMapValue[] mapValues)
			throws Exception {
		if (logger.isLoggable(Level2.DEBUG)) {
			logger.debug("MapValuesAdapter unmarshal begin");
		}
		// If a key repeats, it keeps its first position but takes the last value read.
		Map<String, OprimizeEntity> result = new LinkedHashMap<String, OprimizeEntity>();
		for (VarMapValue mapValue : mapValues)
			result.put(mapValue.key, mapValue.value);
		return result;
	}

}
