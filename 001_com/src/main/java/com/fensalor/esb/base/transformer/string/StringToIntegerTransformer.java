package com.fensalor.esb.base.transformer.string;

import javax.xml.transform.TransformerException;

/**
 * 字符转换为 <code>Integer</code> 对象。
 * 
 */
public class StringToIntegerTransformer extends AbstractStringTransformer {

    public StringToIntegerTransformer() {
        super.setReturnClass(Integer.class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        try {
            // Text containing a dot passes through a double, which holds every int exactly,
            // so "16777217.0" stays 16777217. Other text is
            // parsed as a decimal number, so "010" gives 10.
            if (((String) src).indexOf(".") >= 0) {
                double d = Double.parseDouble(((String) src).trim());
                return (int) d;
            } else {
                return Integer.valueOf(((String) src).trim());
            }
        } catch (NumberFormatException e) {
            throw new TransformerException(e);
        }
    }

}
