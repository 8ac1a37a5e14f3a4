/*
 * Holds one key/value entry of the schema-table map, so that CDCConfigMapAdapter can represent the
 * whole map to JAXB as an array of these objects.
 */
package com.fensalor.esb.base.common.model.jaxb.cdc;

import com.fensalor.esb.base.resource.cdc.model.CDCInfo.SchemaTableNamePair;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;

public class CDCConfigMapValues {
	private SchemaTableNamePair key;
	private CDCItemInfo value;
	
	/**
	 * The no-argument constructor lets JAXB create an instance before it fills key and value
	 * through the setters.
	 */
	public CDCConfigMapValues(){
		
	}
	
    public CDCConfigMapValues(SchemaTableNamePair key, CDCItemInfo value) {
        this.key = key;
        this.value = value;
    }

    public SchemaTableNamePair getKey() {
		return key;
	}

	public void setKey(SchemaTableNamePair key) {
		this.key = key;
	}

	public CDCItemInfo getValue() {
		return value;
	}

	public void setValue(CDCItemInfo value) {
		this.value = value;
	}
}
