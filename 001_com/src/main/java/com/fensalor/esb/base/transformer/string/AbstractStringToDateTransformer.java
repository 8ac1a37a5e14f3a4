/*
 * Converts text to a java.util.Date by trying a fixed, ordered list of date-time patterns until
 * one parses. Subclasses call guessDate after their own handling. It returns the first successful
 * parse, or null for null or empty text, and throws TransformerException only after every pattern
 * has failed, including the locale's default format. The order matters because a lenient
 * SimpleDateFormat accepts out-of-range fields and ignores any text left over after a match.
 */
package com.fensalor.esb.base.transformer.string;

import com.fensalor.esb.base.util.lang.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.transform.TransformerException;

/**
 * 两个基本类型转换器 <code>StringToDateTransformer</code> 和
 * <code>StringToTimestampTransformer</code> 的基类，提供了一个逐一匹配日期时间的方法
 * <code>guessDate</code>。
 * 
 */
public abstract class AbstractStringToDateTransformer extends
        AbstractStringTransformer {

    /**
     * Each attempt builds its own format object, so no SimpleDateFormat instance is shared between
     * calls. Patterns with more fields come before shorter ones with the same prefix. For example,
     * "2020-01-05 12:30" fails "yyyy-MM-dd HH:mm:ss" and is caught by "yyyy-MM-dd HH:mm"; trying
     * "yyyy-MM-dd" first would return midnight and drop the time.
     */
    protected Date guessDate(String source) throws TransformerException {
        if (StringUtil.isNullOrEmpty(source)) {
            return null;
        }
        // 依次尝试各个格式，解析失败则继续尝试下一个
        try {
            // ZZ reads a numeric zone offset, as in "2020-01-05T10:00:00.000+0800".
            return (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zz"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            // The leading minus and the trailing Z are quoted literals, so the time is read in the
            // default time zone, not as UTC.
            return (new SimpleDateFormat("'-'yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("'-'yyyy-MM-dd'T'HH:mm:ss.SSS"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            return parseStrict("yyyy/MM/dd HH:mm:ss", source);
        } catch (ParseException e) {
        }
        // Strict parsing keeps the month-first and day-first forms apart. "25/12/2020 10:00:00"
        // fails a strict "MM/dd/yyyy" because there is no month 25, so it goes on to match
        // "dd/MM/yyyy". A lenient month-first parse would instead roll month 25 into a later year.
        try {
            return parseStrict("MM/dd/yyyy HH:mm:ss", source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("yyyy-MM-dd HH:mm")).parse(source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("yyyy-MM-dd")).parse(source);
        } catch (ParseException e) {
        }
        try {
            return parseStrict("yyyy/MM/dd HH:mm", source);
        } catch (ParseException e) {
        }
        try {
            return parseStrict("MM/dd/yyyy HH:mm", source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("dd/MM/yyyy HH:mm")).parse(source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("yyyy/MM/dd HH:mm"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            return parseStrict("yyyy/MM/dd", source);
        } catch (ParseException e) {
        }
        try {
            return parseStrict("MM/dd/yyyy", source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("dd/MM/yyyy")).parse(source);
        } catch (ParseException e) {
        }
        try {
            // The remaining patterns use quoted non-ASCII literals between the year, month and day
            // fields, going from the fullest form down to the year alone.
            return (new SimpleDateFormat("yyyy'\u5e74'MM'\u6708'dd'\u65e5' HH:mm:ss"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("yyyy'\u5e74'MM'\u6708'dd'\u65e5' HH:mm"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("yyyy'\u5e74'MM'\u6708'dd'\u65e5'"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("yyyy'\u5e74'MM'\u6708'"))
                    .parse(source);
        } catch (ParseException e) {
        }
        try {
            return (new SimpleDateFormat("yyyy'\u5e74'")).parse(source);
        } catch (ParseException e) {
        }
        try {
            // As a last resort the default locale's short date-time format is tried. Only its
            // ParseException is wrapped; the earlier failures are discarded.
            return DateFormat.getInstance().parse(source);
        } catch (ParseException e) {
            throw new TransformerException(e);
        }
    }

    /**
     * Parses with a non-lenient format, so an out-of-range field fails.
     */
    private static Date parseStrict(String pattern, String source)
            throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(source);
    }

}
