/*
 * Key/value pair with public fields that holds one entry of a String-to-WSBindingProcessInfo map;
 * the empty constructor lets JAXB create it.
 */
package com.fensalor.esb.base.common.model.jaxb;

import com.fensalor.esb.base.resource.ws.model.WSBindingProcessInfo;

public class WSBindingProcessMapValues {

	public WSBindingProcessMapValues() {
	}
	
	public WSBindingProcessMapValues(String key, WSBindingProcessInfo value) {
		super();
		this.key = key;
		this.value = value;
	}

	public String key;

	public WSBindingProcessInfo value;

}
