/*
 * Parses trimmed text into a Float with NumberUtils.createFloat, and rethrows
 * NumberFormatException as TransformerException.
 */
package com.fensalor.esb.base.transformer.string;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 字符转换为 <code> Float</code> 对象。
 * 
 */
public class StringToFloatTransformer extends AbstractStringTransformer {

    public StringToFloatTransformer() {
        super.setReturnClass(Float.class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        try {
            // A value beyond float range does not fail: "1e40" gives Float.POSITIVE_INFINITY.
            return NumberUtils.createFloat(((String) src).trim());
        } catch (NumberFormatException e) {
            throw new TransformerException(e);
        }
    }

}
