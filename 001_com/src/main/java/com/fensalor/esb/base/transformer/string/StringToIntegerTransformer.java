package com.fensalor.esb.base.transformer.string;

import com.fensalor.esb.base.util.lang.math.NumberUtil;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.math.NumberUtils;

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
            // Text containing a dot passes through a float, which holds integers exactly only up
            // to 16777216. So "16777217.0" becomes 16777216 before conversion. Other text is
            // parsed by Integer.decode, so "010" gives 8 and "0x1F" gives 31.
            if (((String) src).indexOf(".") >= 0) {
                float fl = NumberUtil.toFloat(src);
                return NumberUtil.toInt(fl);
            } else {
                return NumberUtils.createInteger(((String) src).trim());
            }
        } catch (NumberFormatException e) {
            throw new TransformerException(e);
        }
    }

}
