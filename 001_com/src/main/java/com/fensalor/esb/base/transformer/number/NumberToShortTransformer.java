/*
 * Converts any Number to a Short and returns an existing Short unchanged.
 */
package com.fensalor.esb.base.transformer.number;

import javax.xml.transform.TransformerException;

public class NumberToShortTransformer	extends AbstractNumberTransformer {
	
	public NumberToShortTransformer() {
		super.setReturnClass(Short.class);
	}

	@Override
	protected Object doTransform(Object src, String encoding) throws TransformerException {
		if ( Short.class.isInstance(src) )
			return src;
		
		// Only the low 16 bits are kept: Integer 65537 gives 1, and Integer 40000 gives -25536.
		return ((Number)src).shortValue();
	}

}
