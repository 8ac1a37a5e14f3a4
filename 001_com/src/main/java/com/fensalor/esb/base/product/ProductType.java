/*
 * Enumerates product types with display keys; getValue returns the type whose key matches ignoring
 * case, or null when none matches.
 */
package com.fensalor.esb.base.product;

public enum ProductType {
	
	AESB("AESB"), AESB_AGENT("AESB-Agent");

	private String key;
	
	ProductType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
	
    public static ProductType getValue(String key){
	for (ProductType module : values()) {
	    if (module.key.equalsIgnoreCase(key)) {
		return module;
	    }
	}
      return null;
    }
}
