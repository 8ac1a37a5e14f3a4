package com.fensalor.esb.base.transformer.number;

import java.math.BigInteger;

import javax.xml.transform.TransformerException;

public class NumberToBigIntegerTransformer extends AbstractNumberTransformer {

	public NumberToBigIntegerTransformer() {
		super.setReturnClass(BigInteger.class);
	}

	@Override
	protected Object doTransform(Object src, String encoding)	throws TransformerException {
		if ( BigInteger.class.isInstance(src) )
			return src;
		
		// Parses toString, so fractional text such as 1.5, or BigDecimal 2.0, throws
		// NumberFormatException.
		return new BigInteger( ((Number)src).toString() );
	}

}
