/*
 * Turns trimmed text into a Boolean with Boolean.valueOf.
 */
package com.fensalor.esb.base.transformer.string;

import javax.xml.transform.TransformerException;

/**
 * 字符转换为 <code>Boolean</code> 对象，内部调用 <code>Boolean.valueOf</code>
 * 方法实现转换。
 * 
 */
public class StringToBooleanTransformer extends AbstractStringTransformer {

    public StringToBooleanTransformer() {
        super.setReturnClass(Boolean.class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        // The result is TRUE only for "true" in any letter case, so " TRUE " gives true, while
        // "yes" or "1" gives false.
        return Boolean.valueOf(((String) src).trim());
    }

}
