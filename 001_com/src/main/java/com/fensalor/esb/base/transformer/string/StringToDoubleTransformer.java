/*
 * Parses trimmed text into a Double with NumberUtils.createDouble, and rethrows
 * NumberFormatException as TransformerException.
 */
package com.fensalor.esb.base.transformer.string;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 字符转换为 <code>Double</code> 对象。
 * 
 */
public class StringToDoubleTransformer extends AbstractStringTransformer {

    public StringToDoubleTransformer() {
        super.setReturnClass(Double.class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        try {
            // Exponents are accepted, so "1e3" gives 1000.0.
            return NumberUtils.createDouble(((String) src).trim());
        } catch (NumberFormatException e) {
            throw new TransformerException(e);
        }
    }

}
