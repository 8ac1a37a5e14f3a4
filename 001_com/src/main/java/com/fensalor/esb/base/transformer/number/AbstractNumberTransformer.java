/*
 * Base class for the number transformers: it registers Number as the source type, and each
 * subclass casts its input to Number.
 */
package com.fensalor.esb.base.transformer.number;

import com.fensalor.esb.base.transformer.AbstractTransformer;

public abstract class AbstractNumberTransformer extends AbstractTransformer {

	public AbstractNumberTransformer() {
		super.registerSourceType(Number.class);
	}

}
