/*
 * Turns any Number into its decimal text. The boxed primitive types go through String.valueOf;
 * every other type uses its own toString.
 */
package com.fensalor.esb.base.transformer.number;

import java.math.BigInteger;

import javax.xml.transform.TransformerException;

public class NumberToStringTransformer extends AbstractNumberTransformer {
	public NumberToStringTransformer() {
		super.setReturnClass(String.class);
	}

	@Override
	protected Object doTransform(Object src, String encoding)	throws TransformerException {
		if ( src instanceof Short )
			return String.valueOf(((Short)src).shortValue());
		if ( src instanceof Integer )
			return String.valueOf(((Integer)src).intValue());
		if ( src instanceof Long )
			return String.valueOf(((Long)src).longValue());
		
		// Float and Double switch to exponent form for large or small values, so 1e10 becomes
		// 1.0E10, not 10000000000.
		if ( src instanceof Float )
			return String.valueOf(((Float)src).floatValue());
		if ( src instanceof Double )
			return String.valueOf(((Double)src).doubleValue());
		
		if ( src instanceof BigInteger )
			return ((BigInteger)src).toString();
		
		// Any other Number, such as BigDecimal, uses its own toString, which can also be in
		// exponent form, for example 1E+3.
		return ((Number)src).toString();
	}
}
