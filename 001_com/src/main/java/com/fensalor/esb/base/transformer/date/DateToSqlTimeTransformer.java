/*
 * Converts any java.util.Date into a java.sql.Time that holds the same millisecond value, and
 * returns an existing Time unchanged.
 */
package com.fensalor.esb.base.transformer.date;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import javax.xml.transform.TransformerException;

public class DateToSqlTimeTransformer extends AbstractDateTransformer {
	
	public DateToSqlTimeTransformer() {
		super.setReturnClass(Time.class);
	}

	@Override
	protected Object doTransform(Object src, String encoding)	throws TransformerException {
		if ( Date.class.isInstance(src) )
			return new Time(((Date)src).getTime());
		if ( Timestamp.class.isInstance(src) )
			return new Time(((Timestamp)src).getTime());
		if ( Time.class.isInstance(src) )
			return src;
		return new Time(((java.util.Date)src).getTime());
	}

}
