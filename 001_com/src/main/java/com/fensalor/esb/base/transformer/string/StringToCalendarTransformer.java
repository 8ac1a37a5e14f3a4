/*
 * Builds a Calendar by handing the text parsing to a new StringToDateTransformer, so it accepts
 * the same inputs and raises the same errors. It then sets the parsed instant on a Calendar that
 * uses the default zone and locale.
 */
package com.fensalor.esb.base.transformer.string;

import java.util.Calendar;
import java.util.Date;

import javax.xml.transform.TransformerException;

/**
 * 字符转换为 <code>Calendar</code> 对象。
 * 
 */
public class StringToCalendarTransformer extends AbstractStringTransformer {

    public StringToCalendarTransformer() {
        super.setReturnClass(Calendar.class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        Date d = (Date) new StringToDateTransformer().doTransform(src, enc);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar;
    }

}
