/*
 * Converts any Number to a BigDecimal and returns an existing BigDecimal unchanged.
 */
package com.fensalor.esb.base.transformer.number;

import java.math.BigDecimal;

import javax.xml.transform.TransformerException;

public class NumberToBigDecimalTransformer extends AbstractNumberTransformer {

	public NumberToBigDecimalTransformer() {
		super.setReturnClass(BigDecimal.class);
	}

	@Override
	protected Object doTransform(Object src, String encoding)	throws TransformerException {
		if ( BigDecimal.class.isInstance(src) )
			return src;
		
		// Parses the decimal text, so Double 0.1 gives exactly 0.1 and not its binary expansion.
		// NaN or Infinity throws NumberFormatException.
		return new BigDecimal(((Number)src).toString());
	}
}
