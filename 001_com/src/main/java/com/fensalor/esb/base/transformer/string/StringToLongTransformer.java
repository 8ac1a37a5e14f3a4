package com.fensalor.esb.base.transformer.string;

import com.fensalor.esb.base.util.lang.math.NumberUtil;

import java.math.BigDecimal;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 字符转换为 <code>Long</code> 对象。
 * 
 */
public class StringToLongTransformer extends AbstractStringTransformer {

    public StringToLongTransformer() {
        super.setReturnClass(Long.class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        try {
            // Text containing a dot is parsed as an exact decimal, and the fraction is dropped
            // when it is converted to long.
            if (((String) src).indexOf(".") >= 0) {
                return new BigDecimal(((String) src).trim()).longValue();
            } else {
                return NumberUtils.createLong(((String) src).trim());
            }
        } catch (NumberFormatException e) {
            throw new TransformerException(e);
        }
    }

}
