/*
 * Renders any Throwable as the text that printStackTrace writes, including the trace of each
 * cause. The constructor registers Throwable as the source type and sets UTF-8 as the encoding.
 */
package com.fensalor.esb.base.transformer.exception;

import com.fensalor.esb.base.transformer.AbstractTransformer;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;

public class ThrowableToStringTransformer extends AbstractTransformer {
	
	public ThrowableToStringTransformer() {
		super.registerSourceType(Throwable.class);
		setEncoding("UTF-8");
	}

	@Override
	protected Object doTransform(Object src, String encoding)
			throws TransformerException {
		Throwable t = (Throwable)src;
		
		StringWriter strWriter = new StringWriter();
        // With autoflush on, each line printStackTrace writes reaches the StringWriter, so the
        // buffer is complete before it is read.
        PrintWriter writer = new PrintWriter(strWriter, true);
        t.printStackTrace(writer);
        strWriter.flush();
        
        return strWriter.toString();
	}

}
