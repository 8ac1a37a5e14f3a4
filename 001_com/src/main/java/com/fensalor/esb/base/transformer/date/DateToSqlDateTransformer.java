/*
 * Converts any java.util.Date, including the java.sql subclasses, into a java.sql.Date that holds
 * the same millisecond value. An input that is already a java.sql.Date is returned as is.
 */
package com.fensalor.esb.base.transformer.date;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import javax.xml.transform.TransformerException;

public class DateToSqlDateTransformer extends AbstractDateTransformer {

	public DateToSqlDateTransformer() {
		super.setReturnClass(Date.class);
	}

	@Override
	protected Object doTransform(Object src, String encoding)	throws TransformerException {
		if ( Date.class.isInstance(src) )
			return src;
		if ( Timestamp.class.isInstance(src) )
			return new Date((((Timestamp)src)).getTime());
		if ( Time.class.isInstance(src) )
			return new Date((((Time)src)).getTime());
		
		// A plain java.util.Date; input of any other type fails this cast with a
		// ClassCastException.
		return new Date(((java.util.Date)src).getTime());
	}
}
