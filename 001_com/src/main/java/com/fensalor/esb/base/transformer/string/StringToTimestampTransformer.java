/*
 * Converts text to java.sql.Timestamp along the same path as StringToDateTransformer. Empty input
 * gives null; otherwise an SDO DataHelper reached by reflection is tried, and then the inherited
 * guessDate pattern list. Whichever route succeeds, the Date's epoch milliseconds become the
 * Timestamp, so precision stops at milliseconds.
 */
package com.fensalor.esb.base.transformer.string;

import com.fensalor.esb.base.util.lang.StringUtil;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Date;

import javax.xml.transform.TransformerException;

/**
 * 字符转换为 <code>java.sql.Timestamp</code> 对象。
 * 
 */
public class StringToTimestampTransformer extends
        AbstractStringToDateTransformer {

    public StringToTimestampTransformer() {
        super.setReturnClass(Timestamp.class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        if (StringUtil.isNullOrEmpty((String) src)) {
            return null;
        }

        // use the SDO DataHelper via reflection when it is available
        try {
            // Every failure in this reflective lookup is swallowed, and a null result from toDate
            // also falls through to the pattern matching on trimmed text below.
            Class clazz = Class.forName("commonj.sdo.impl.HelperProvider");
            Method method = clazz.getMethod("getDataHelper", null);
            Object dataHelper = method.invoke(null, null);
            Class clazz1 = dataHelper.getClass();
            Class[] parameterTypes = { String.class };
            Method method1 = clazz1.getMethod("toDate", parameterTypes);
            Object bytedata = method1.invoke(dataHelper, (String) src);
            if (bytedata != null) {
                return new Timestamp(((Date) bytedata).getTime());
            }
        } catch (Throwable t) {
        }

        // fall back to pattern matching
        String source = ((String) src).trim();
        Date d = guessDate(source);
        return new Timestamp(d.getTime());
    }

}
