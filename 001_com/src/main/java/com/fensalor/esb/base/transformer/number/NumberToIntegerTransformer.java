/*
 * Converts any Number to an Integer and returns an existing Integer unchanged.
 */
package com.fensalor.esb.base.transformer.number;

import javax.xml.transform.TransformerException;

public class NumberToIntegerTransformer extends AbstractNumberTransformer {

	public NumberToIntegerTransformer() {
		super.setReturnClass(Integer.class);
	}

	@Override
	protected Object doTransform(Object src, String encoding)	throws TransformerException {
		if ( Integer.class.isInstance(src) )
			return src;

		// intValue cuts off fractions and keeps the low 32 bits of a long: Double 2.9 gives 2, and
		// Long 4294967297 gives 1.
		return ((Number)src).intValue();
	}

}
