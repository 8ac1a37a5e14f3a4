/*
 * Converts any java.util.Date into a java.sql.Timestamp carrying the same milliseconds. An input
 * that is already a Timestamp is returned unchanged.
 */
package com.fensalor.esb.base.transformer.date;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import javax.xml.transform.TransformerException;

public class DateToSqlTimestampTransformer extends AbstractDateTransformer {

	public DateToSqlTimestampTransformer() {
		super.setReturnClass(Timestamp.class);
	}

	@Override
	protected Object doTransform(Object src, String encoding)	throws TransformerException {
		if ( Date.class.isInstance(src) )
			return new Timestamp(((java.sql.Date)src).getTime());
		// Returning the Timestamp itself keeps its nanosecond field; converting it through getTime
		// would keep only whole milliseconds.
		if ( Timestamp.class.isInstance(src) )
			return src;
		if ( Time.class.isInstance(src) )
			return new Timestamp(((Time)src).getTime());
		
		return new Timestamp(((java.util.Date)src).getTime());
	}
    
}
