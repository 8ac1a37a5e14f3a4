/*
 * Converts any Number to a Double and returns an existing Double unchanged.
 */
package com.fensalor.esb.base.transformer.number;

import javax.xml.transform.TransformerException;

public class NumberToDoubleTransformer extends AbstractNumberTransformer {

	public NumberToDoubleTransformer() {
		super.setReturnClass(Double.class);
	}
	
	@Override
	protected Object doTransform(Object src, String encoding)	throws TransformerException {
		if ( Double.class.isInstance(src) )
			return src;
		
		// Autoboxed to Double. A Long above 2^53 can lose its lowest digits here.
		return ((Number)src).doubleValue();
	}

}
