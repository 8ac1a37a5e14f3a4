package com.fensalor.esb.base.transformer.number;

import java.math.BigDecimal;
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
		
		// Goes through the decimal text, so a Double 2.0 gives 2 and, as longValue does, a
		// fraction such as 1.5 is cut off.
		return new BigDecimal( ((Number)src).toString() ).toBigInteger();
	}

}
