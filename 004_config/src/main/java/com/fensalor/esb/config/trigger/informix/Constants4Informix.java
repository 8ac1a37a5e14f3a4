/*
 * Names, type groups and object names for Informix delta tables. The two type arrays decide how
 * genCreateTableSQL writes a column's size: string types get a length, numeric types get precision
 * and scale.
 */
package com.fensalor.esb.config.trigger.informix;

public interface Constants4Informix {
	public static final String NOT_NULL = "NOT NULL";
	
	public static final String TABLE_DUAL = "DUAL";
	
	public static final String _MONEY_TYPE 		= "MONEY";
	public static final String _DECIMAL_TYPE 		= "DECIMAL";
	public static final String _CHAR_TYPE 			= "CHAR";
	public static final String _NCHAR_TYPE 		= "NCHAR";
	public static final String _VARCHAR_TYPE 		= "VARCHAR";
	public static final String _LVARCHAR_TYPE 		= "LVARCHAR";
	public static final String _NVARCHAR_TYPE 		= "NVARCHAR";
	
	/**
	 * Entries are upper case because the check uppercases the metadata type before comparing with
	 * equals.
	 */
	public static final String[] _NUMERIC_TYPES = new String[]{
		_DECIMAL_TYPE,_MONEY_TYPE
	};
	
	public static final String[] _STRING_TYPES = new String[]{
		_CHAR_TYPE,_NCHAR_TYPE,_VARCHAR_TYPE,_LVARCHAR_TYPE,_NVARCHAR_TYPE
	};
	
	public static final String INFORMIX_DB_SEQUENCE_NAME 	        = "INFORMIX_SEQ_ESB_FID";
	

}
