/*
 * Converts a map from String to WSBindingProcessInfo into an array of WSBindingProcessMapValues
 * pairs and back, so JAXB can write the map as a list. Each direction logs a start message at
 * debug level, then copies entries one by one.
 */
package com.fensalor.esb.base.common.model.jaxb;

import com.fensalor.esb.base.resource.ws.model.WSBindingProcessInfo;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class WSBindingProcessMapValuesAdapter
		extends
		XmlAdapter<WSBindingProcessMapValues[], Map<String, WSBindingProcessInfo>> {
	static Logger logger = Logger.getLogger(WSBindingProcessMapValuesAdapter.class.getName());

	@Override
	public WSBindingProcessMapValues[] marshal(Map<String, WSBindingProcessInfo> map)
			throws Exception {
		// The message is written only when DEBUG is enabled for this logger.
		if(logger.isLoggable(Level2.DEBUG) ) {
			logger.debug("WSBindingProcessMapValues marshal begin");
		}
		// Sized to the map's entry count and filled in iteration order, so the array has no null
		// slots.
		WSBindingProcessMapValues[] mapValues = new WSBindingProcessMapValues[map
				.size()];
		int i = 0;
		for (Map.Entry<String, WSBindingProcessInfo> entry : map.entrySet()) {
			mapValues[i++] = new WSBindingProcessMapValues(entry.getKey(), entry
					.getValue());
		}
		return mapValues;
	}

	@Override
	public Map<String, WSBindingProcessInfo> unmarshal(
			WSBindingProcessMapValues[] mapValues) throws Exception {
		
		if(logger.isLoggable(Level2.DEBUG) ) {
			logger.debug("WSBindingProcessMapValues unmarshal begin");
		}
		
		// A fresh HashMap is built on each call; array order is not kept, and if a key repeats,
		// the last pair's value is kept.
		Map<String, WSBindingProcessInfo> r = new HashMap<String, WSBindingProcessInfo>();
		for (WSBindingProcessMapValues c : mapValues)
			r.put(c.key, c.value);
		return r;
	}
}
