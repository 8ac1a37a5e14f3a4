package com.fensalor.esb.base.common.model.jaxb;

/**
 * A simple type that is used by <xmp>@XmlJavaTypeAdapter</xmp> 
 * to marshal/unmarshal arbitrary {@link java.util.Map} into XML. 
 *
 */
public class MapValues {

	public MapValues() {
	}
	
	public MapValues(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}

	/**
	 * JAXB binds these public fields directly as the entry's key and value.
	 */
	public String key;

	public String value;
}
