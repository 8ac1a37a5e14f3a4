/*
 * Formats a date as yyyy-MM-dd, a literal T, then HH:mm:ss.SSS. A java.sql.Time gets only the time
 * part. Both parts come from separate formatters that use the default time zone.
 */
package com.fensalor.esb.base.transformer.date;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.transform.TransformerException;

/**
 * yyyy-MM-ddTHH:mm:ss.SSS，java.sql.Time只输出HH:mm:ss.SSS
 */
public class DateToStringTransformer extends AbstractDateTransformer {
	
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String TIME_PATTERN = "HH:mm:ss.SSS";
	
	public DateToStringTransformer() {
		super.setReturnClass(String.class);
	}

	@Override
	protected Object doTransform(Object src, String encoding)
			throws TransformerException {
		// Time values carry no meaningful date, so only the time is printed, for example
		// 14:05:09.007.
		if ( Time.class.isInstance(src) ) {
			SimpleDateFormat tf = new SimpleDateFormat(TIME_PATTERN);
			return tf.format((Time)src);
		}
		
		// SimpleDateFormat instances are not thread-safe, so fresh ones are built on each call
		// instead of being kept in static fields.
		SimpleDateFormat df =  new SimpleDateFormat(DATE_PATTERN);
		SimpleDateFormat tf =  new SimpleDateFormat(TIME_PATTERN);
		
		return df.format((Date)src) +
			   "T" +
		   	   tf.format((Date)src);
	}

}
