/*
 * One key/value entry of the optimize map as VarMapAdepter exchanges it with JAXB; unmarshal reads
 * the public fields directly.
 */
package com.fensalor.esb.base.common.model.optimize;

import com.fensalor.esb.base.common.model.optimize.VarOptimizeInfo.OprimizeEntity;

public class VarMapValue {
	public String key;
	public OprimizeEntity value;

	public VarMapValue() {

	}

	public VarMapValue(String key, OprimizeEntity value) {
		this.key = key;
		this.value = value;
	}

}
