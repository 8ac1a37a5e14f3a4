/*
 * Parses trimmed text into a BigDecimal with commons-lang NumberUtils, and rethrows
 * NumberFormatException as TransformerException so callers see a single failure type.
 */
package com.fensalor.esb.base.transformer.string;

import java.math.BigDecimal;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 字符转换为 <code>BigDecimal</code> 对象。
 * 
 */
public class StringToBigDecimalTransformer extends AbstractStringTransformer {

    public StringToBigDecimalTransformer() {
        super.setReturnClass(BigDecimal.class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        try {
            // The decimal scale is kept, so " 12.50 " gives 12.50 with a scale of 2.
            return NumberUtils.createBigDecimal(((String) src).trim());
        } catch (NumberFormatException e) {
            throw new TransformerException(e);
        }
    }

}
