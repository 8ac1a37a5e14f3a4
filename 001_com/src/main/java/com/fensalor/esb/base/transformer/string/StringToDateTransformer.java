/*
 * Converts text to a java.util.Date. Empty input gives null. Otherwise an SDO DataHelper found at
 * run time by reflection gets the first try, and if it gives nothing the trimmed text goes through
 * the inherited guessDate pattern list.
 */
package com.fensalor.esb.base.transformer.string;

import com.fensalor.esb.base.util.lang.StringUtil;

import java.lang.reflect.Method;
import java.util.Date;

import javax.xml.transform.TransformerException;

/**
 * 字符转换为 <code>java.util.Date</code> 对象。
 * 
 */
public class StringToDateTransformer extends AbstractStringToDateTransformer {

    public StringToDateTransformer() {
        super.setReturnClass(Date.class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        if (StringUtil.isNullOrEmpty((String) src)) {
            return null;
        }

        // use the SDO DataHelper via reflection when it is available
        try {
            // Any failure here is caught as Throwable and ignored, from the helper class being
            // absent to toDate rejecting the text. A null result also falls through to pattern
            // matching. Note that the helper receives the untrimmed text.
            Class clazz = Class.forName("commonj.sdo.impl.HelperProvider");
            Method method = clazz.getMethod("getDataHelper", null);
            Object dataHelper = method.invoke(null, null);
            Class clazz1 = dataHelper.getClass();
            Class[] parameterTypes = { String.class };
            Method method1 = clazz1.getMethod("toDate", parameterTypes);
            Object bytedata = method1.invoke(dataHelper, (String) src);
            if (bytedata != null) {
                return (Date) bytedata;
            }
        } catch (Throwable t) {
        }

        String source = ((String) src).trim();
        return guessDate(source);
    }

}
