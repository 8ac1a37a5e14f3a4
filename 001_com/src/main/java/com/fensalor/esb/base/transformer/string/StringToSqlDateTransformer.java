/*
 * Converts text to a java.sql.Date. Empty input gives null; otherwise an SDO DataHelper found by
 * reflection is tried first, and after that two timestamp-with-zone patterns are tried in turn.
 * Both routes carry the parsed instant over as epoch milliseconds, so any time of day in the input
 * stays in the value.
 */
package com.fensalor.esb.base.transformer.string;

import com.fensalor.esb.base.util.lang.StringUtil;

import java.lang.reflect.Method;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.xml.transform.TransformerException;

/**
 * 字符转换为 <code>java.sql.Date</code> 对象。
 * 
 */
public class StringToSqlDateTransformer extends AbstractStringTransformer {

    /**
     * Read with ZZ, a numeric zone offset, as in "2020-01-05 10:00:00.000+0800".
     */
    private static final String PATTERN_1 = "yyyy-MM-dd HH:mm:ss.SSSZZ";
    /**
     * Read with zz, a zone given in name form such as "GMT+08:00".
     */
    private static final String PATTERN_2 = "yyyy-MM-dd HH:mm:ss.SSSzz";

    public StringToSqlDateTransformer() {
        super.setReturnClass(java.sql.Date.class);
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
            // also falls through to the pattern matching below.
            Class clazz = Class.forName("commonj.sdo.impl.HelperProvider");
            Method method = clazz.getMethod("getDataHelper", null);
            Object dataHelper = method.invoke(null, null);
            Class clazz1 = dataHelper.getClass();
            Class[] parameterTypes = { String.class };
            Method method1 = clazz1.getMethod("toDate", parameterTypes);
            Object bytedata = method1.invoke(dataHelper, (String) src);
            if (bytedata != null) {
                return new java.sql.Date(((java.util.Date) bytedata).getTime());
            }
        } catch (Throwable t) {
        }

        // fall back to the known patterns
        String source = ((String) src).trim();
        // This turns ISO-style "2020-01-05T10:00:00.000+0800" into "2020-01-05 10:00:00.000+0800"
        // so it fits the space-separated patterns; only the first T is replaced. Text without a
        // time part, such as "2020-01-05", matches neither pattern and fails.
        if (source.indexOf('T') != -1) {
            source = source.replaceFirst("T", " ");
        }

        try {
            return new java.sql.Date((new SimpleDateFormat(PATTERN_1))
                    .parse(source.trim()).getTime());
        } catch (ParseException e) {
            try {
                return new java.sql.Date((new SimpleDateFormat(PATTERN_2))
                        .parse(source.trim()).getTime());
            } catch (ParseException e1) {
                // Only the second pattern's ParseException is reported.
                throw new TransformerException(e1);
            }
        }
    }

}
