/*
 * Converts text to java.sql.Time by trying a series of time-of-day patterns, longest first. It
 * returns null for empty input and throws TransformerException when the last pattern fails. No
 * date fields are parsed, so SimpleDateFormat fills in its default date of 1 January 1970 in the
 * default time zone, and the result holds those epoch milliseconds.
 */
package com.fensalor.esb.base.transformer.string;

import com.fensalor.esb.base.util.lang.StringUtil;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.xml.transform.TransformerException;

/**
 * 字符转换为 <code>java.sql.Time</code> 对象。
 * 
 */
public class StringToTimeTransformer extends AbstractStringTransformer {

    private static final String TIME_PATTERN_1 = "HH:mm:ss.SSSZZ";
    private static final String TIME_PATTERN_2 = "HH:mm:ss.SSSzz";

    public StringToTimeTransformer() {
        super.setReturnClass(Time.class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        if (StringUtil.isNullOrEmpty((String) src)) {
            return null;
        }
        // Order matters because a lenient parse ignores trailing text: "10:15:30" must reach
        // "HH:mm:ss" before "HH:mm", which would drop the seconds. Milliseconds are read as a
        // plain count, so "10:15:30.5" gives 5 ms, not 500.
        try {
            return new Time((new SimpleDateFormat(TIME_PATTERN_1))
                    .parse(((String) src).trim()).getTime());
        } catch (ParseException e) {
            try {
                return new Time((new SimpleDateFormat("HH:mm:ss.SSS"))
                        .parse(((String) src).trim()).getTime());
            } catch (ParseException ee) {
                try {
                    return new Time((new SimpleDateFormat("HH:mm:ss"))
                            .parse(((String) src).trim()).getTime());
                } catch (ParseException eee) {
                    try {
                        return new Time((new SimpleDateFormat("HH:mm"))
                                .parse(((String) src).trim()).getTime());
                    } catch (ParseException eeee) {
                        try {
                            return new Time((new SimpleDateFormat(
                                    "HH:mm:ss.SSSzz")).parse(
                                    ((String) src).trim()).getTime());
                        } catch (ParseException e1) {
                            throw new TransformerException(e1);
                        }
                    }
                }
            }
        }
    }

}
