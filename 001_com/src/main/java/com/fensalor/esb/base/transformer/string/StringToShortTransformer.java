/*
 * Parses trimmed text into a Short, and rethrows NumberFormatException as TransformerException.
 */
package com.fensalor.esb.base.transformer.string;

import javax.xml.transform.TransformerException;

/**
 * 字符转换为 <code>Short</code> 对象。
 * 
 */
public class StringToShortTransformer extends AbstractStringTransformer {

    public StringToShortTransformer() {
        super.setReturnClass(Short.class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        try {
            // Short.valueOf accepts only a decimal integer from -32768 to 32767, so "40000" or
            // "1.0" raises NumberFormatException; the Integer and Long transformers, unlike this
            // one, accept a dot.
            return Short.valueOf(((String) src).trim());
        } catch (NumberFormatException e) {
            throw new TransformerException(e);
        }
    }

}
