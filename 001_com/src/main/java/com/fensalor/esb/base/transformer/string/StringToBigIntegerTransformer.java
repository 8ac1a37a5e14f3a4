/*
 * Parses trimmed text into a BigInteger with commons-lang NumberUtils, and rethrows
 * NumberFormatException as TransformerException so callers see a single failure type.
 */
package com.fensalor.esb.base.transformer.string;

import java.math.BigInteger;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 字符转换为 <code>BigInteger</code> 对象。
 * 
 */
public class StringToBigIntegerTransformer extends AbstractStringTransformer {

    public StringToBigIntegerTransformer() {
        super.setReturnClass(BigInteger.class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        try {
            // Only whole numbers with an optional sign parse; "1.5" raises NumberFormatException.
            return NumberUtils.createBigInteger(((String) src).trim());
        } catch (NumberFormatException e) {
            throw new TransformerException(e);
        }
    }

}
