/*
 * Maps a Number to a Boolean by testing whether its double value is nonzero.
 */
package com.fensalor.esb.base.transformer.number;

import javax.xml.transform.TransformerException;

public class NumberToBooleanTransformer extends AbstractNumberTransformer {

	public NumberToBooleanTransformer() {
		super.setReturnClass(Boolean.class);
	}
	
	@Override
	protected Object doTransform(Object src, String encoding)
			throws TransformerException {
		// Examples: 0.5 gives true, while 0 and -0.0 give false. NaN gives true because NaN != 0
		// holds.
		return Boolean.valueOf(((Number)src).doubleValue() != 0);
	}

}
