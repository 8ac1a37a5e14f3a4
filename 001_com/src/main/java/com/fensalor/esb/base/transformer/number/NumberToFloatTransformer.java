/*
 * Converts any Number to a Float and returns an existing Float unchanged.
 */
package com.fensalor.esb.base.transformer.number;

import javax.xml.transform.TransformerException;

public class NumberToFloatTransformer extends AbstractNumberTransformer {

	public NumberToFloatTransformer() {
		super.setReturnClass(Float.class);
	}

	@Override
	protected Object doTransform(Object src, String encoding)	throws TransformerException {
		if ( Float.class.isInstance(src) )
			return src;
		
		// Narrowing can round: Integer 16777217 gives 16777216.0f.
		return ((Number)src).floatValue();
	}
	
}
