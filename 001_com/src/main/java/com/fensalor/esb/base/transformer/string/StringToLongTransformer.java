package com.fensalor.esb.base.transformer.string;

import com.fensalor.esb.base.util.lang.math.NumberUtil;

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
            // Text containing a dot passes through a float, which is exact only up to 16777216.
            // Larger values such as "123456789.0" lose low digits before conversion to long.
            if (((String) src).indexOf(".") >= 0) {
                float fl = NumberUtil.toFloat(src);
                return NumberUtil.toLong(fl);
            } else {
                return NumberUtils.createLong(((String) src).trim());
            }
        } catch (NumberFormatException e) {
            throw new TransformerException(e);
        }
    }

}
