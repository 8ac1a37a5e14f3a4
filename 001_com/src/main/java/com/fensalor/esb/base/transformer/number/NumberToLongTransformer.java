/*
 * Converts any Number to a Long and returns an existing Long unchanged.
 */
package com.fensalor.esb.base.transformer.number;

import javax.xml.transform.TransformerException;

public class NumberToLongTransformer extends AbstractNumberTransformer {

	public NumberToLongTransformer() {
		super.setReturnClass(Long.class);
	}

	@Override
	protected Object doTransform(Object src, String encoding)	throws TransformerException {
		if ( Long.class.isInstance(src) )
			return src;

		// Fractions are cut toward zero, so Double -2.7 gives -2; a BigInteger keeps only its low
		// 64 bits.
		return ((Number)src).longValue();
	}

}
