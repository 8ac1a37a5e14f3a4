/*
 * Resolves the standard SDO types of the "commonj.sdo" namespace once, in the static initializer,
 * through the default HelperProvider TypeHelper, and exposes them as constants. typeMap indexes
 * the same Type objects by upper-case name and by Java class for getSDOTypeByStr and
 * getSDOTypeByClass. getSDOTypeBySQLType and getSQLTypeBySDOType convert between java.sql.Types
 * codes and these constants, and sqlClassTypeFor gives the JDBC value class for date-like types.
 * Type matching in the reverse mappings uses reference identity, so only the constants held here
 * are recognised.
 */
package com.fensalor.esb.base.util.sdo;

import commonj.sdo.Type;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.impl.HelperProvider;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

public class SDOTypes {
	
	/**
	 * Keys are a mix of Strings and Class objects; the string keys are upper-case so that
	 * getSDOTypeByStr can upper-case its input. The map is filled only in the static block.
	 */
	private static HashMap<Object, Type> typeMap= new HashMap<Object, Type>();

	public static final Type DATAOBJECT;
	public static final Type CHANGESUMMARYTYPE;
	public static final Type BOOLEAN;
	public static final Type BYTE;
	public static final Type BYTES;
	public static final Type CHARACTER;
	public static final Type DATE;
	public static final Type DATETIME;
	public static final Type DAY;
	public static final Type DECIMAL;
	public static final Type DOUBLE;
	public static final Type DURATION;
	public static final Type FLOAT;
	public static final Type INT;
	public static final Type INTEGER;
	public static final Type LONG;
	public static final Type MONTH;
	public static final Type MONTHDAY;
	public static final Type OBJECT;
	public static final Type SHORT;
	public static final Type STRING;
	public static final Type STRINGS;
	public static final Type TIME;
	public static final Type URI;
	public static final Type YEAR;
	public static final Type YEARMONTH;
	public static final Type YEARMONTHDAY;
	public static final Type BOOLEANOBJECT;
	public static final Type BYTEOBJECT;
	public static final Type CHARACTEROBJECT;
	public static final Type DOUBLEOBJECT;
	public static final Type FLOATOBJECT;
	public static final Type INTEGEROBJECT;
	public static final Type LONGOBJECT;
	public static final Type SHORTOBJECT;

	static {

		// Every constant below comes from one lookup in the "commonj.sdo" namespace, and each is
		// also put in typeMap under its upper-case name.
		TypeHelper typeHelper = HelperProvider.getTypeHelper();
		DATAOBJECT = typeHelper.getType("commonj.sdo", "DataObject");
		typeMap.put("DATAOBJECT", DATAOBJECT);
		CHANGESUMMARYTYPE = typeHelper.getType("commonj.sdo", "ChangeSummaryType");
		typeMap.put("CHANGESUMMARYTYPE", CHANGESUMMARYTYPE);
		BOOLEAN = typeHelper.getType("commonj.sdo", "Boolean");
		typeMap.put("BOOLEAN", BOOLEAN);
		// Wrapper classes map to the plain types: Boolean.class gives BOOLEAN, not BOOLEANOBJECT.
		// The *OBJECT types can be reached only by name or through the constants.
		typeMap.put(Boolean.class,BOOLEAN);
		BYTE = typeHelper.getType("commonj.sdo", "Byte");
		typeMap.put("BYTE", BYTE);
		typeMap.put(Byte.class,BYTE);
		BYTES = typeHelper.getType("commonj.sdo", "Bytes");
		typeMap.put("BYTES", BYTES);
		typeMap.put(byte[].class,BYTES);
		CHARACTER = typeHelper.getType("commonj.sdo", "Character");	
		typeMap.put("CHARACTER", CHARACTER);
		typeMap.put(Character.class,CHARACTER);
		DATE = typeHelper.getType("commonj.sdo", "Date");	
		typeMap.put("DATE", DATE);
		typeMap.put(Date.class,DATE);
		// Four date classes all map to DATE. Lookup uses the exact class, so a subclass not listed
		// here finds nothing.
		typeMap.put(java.sql.Date.class,DATE);
		typeMap.put(Time.class,DATE);
		typeMap.put(Timestamp.class,DATE);
		DATETIME = typeHelper.getType("commonj.sdo", "DateTime");	
		typeMap.put("DATETIME", DATETIME);
		DAY = typeHelper.getType("commonj.sdo", "Day");	
		typeMap.put("DAY", DAY);
		DECIMAL = typeHelper.getType("commonj.sdo", "Decimal");
		typeMap.put("DECIMAL", DECIMAL);
		// "BIGDECIMAL" is an alias, so getSDOTypeByStr("bigDecimal") returns DECIMAL.
		typeMap.put("BIGDECIMAL", DECIMAL);
		typeMap.put(BigDecimal.class,DECIMAL);
		DOUBLE = typeHelper.getType("commonj.sdo", "Double");
		typeMap.put("DOUBLE", DOUBLE);
		typeMap.put(Double.class,DOUBLE);
		DURATION = typeHelper.getType("commonj.sdo", "Duration");
		typeMap.put("DURATION", DURATION);
		FLOAT = typeHelper.getType("commonj.sdo", "Float");
		typeMap.put("FLOAT", FLOAT);
		typeMap.put(Float.class,FLOAT);
		INT = typeHelper.getType("commonj.sdo", "Int");
		typeMap.put("INT", INT);
		typeMap.put(Integer.class,INT);
		INTEGER = typeHelper.getType("commonj.sdo", "Integer");
		typeMap.put("INTEGER", INTEGER);
		typeMap.put("BIGINTEGER", INTEGER);
		typeMap.put(BigInteger.class,INTEGER);
		LONG = typeHelper.getType("commonj.sdo", "Long");
		typeMap.put("LONG", LONG);
		typeMap.put(Long.class,LONG);
		MONTH = typeHelper.getType("commonj.sdo", "Month");		
		typeMap.put("MONTH", MONTH);
		MONTHDAY = typeHelper.getType("commonj.sdo", "MonthDay");
		typeMap.put("MONTHDAY", MONTHDAY);
		OBJECT = typeHelper.getType("commonj.sdo", "Object");
		typeMap.put("OBJECT", OBJECT);
		SHORT = typeHelper.getType("commonj.sdo", "Short");
		typeMap.put("SHORT", SHORT);
		typeMap.put(Short.class,SHORT);
		STRING = typeHelper.getType("commonj.sdo", "String");
		typeMap.put("STRING", STRING);
		typeMap.put(String.class,STRING);
		STRINGS = typeHelper.getType("commonj.sdo", "Strings");
		typeMap.put("STRINGS", STRINGS);
		TIME = typeHelper.getType("commonj.sdo", "Time");
		typeMap.put("TIME", TIME);
		URI = typeHelper.getType("commonj.sdo", "URI");
		typeMap.put("URI", URI);
		YEAR = typeHelper.getType("commonj.sdo", "Year");
		typeMap.put("YEAR", YEAR);
		YEARMONTH = typeHelper.getType("commonj.sdo", "YearMonth");
		typeMap.put("YEARMONTH", YEARMONTH);
		YEARMONTHDAY = typeHelper.getType("commonj.sdo", "YearMonthDay");
		typeMap.put("YEARMONTHDAY", YEARMONTHDAY);
		BOOLEANOBJECT = typeHelper.getType("commonj.sdo", "BooleanObject");
		typeMap.put("BOOLEANOBJECT", BOOLEANOBJECT);
		BYTEOBJECT = typeHelper.getType("commonj.sdo", "ByteObject");
		typeMap.put("BYTEOBJECT", BYTEOBJECT);
		CHARACTEROBJECT = typeHelper.getType("commonj.sdo", "CharacterObject");
		typeMap.put("CHARACTEROBJECT", CHARACTEROBJECT);
		DOUBLEOBJECT = typeHelper.getType("commonj.sdo", "DoubleObject");
		typeMap.put("DOUBLEOBJECT", DOUBLEOBJECT);
		FLOATOBJECT = typeHelper.getType("commonj.sdo", "FloatObject");
		typeMap.put("FLOATOBJECT", FLOATOBJECT);
		// Here the map key "INTEGEROBJECT" differs from the SDO type name "IntObject".
		INTEGEROBJECT = typeHelper.getType("commonj.sdo", "IntObject");
		typeMap.put("INTEGEROBJECT", INTEGEROBJECT);
		LONGOBJECT = typeHelper.getType("commonj.sdo", "LongObject");
		typeMap.put("LONGOBJECT", LONGOBJECT);
		SHORTOBJECT = typeHelper.getType("commonj.sdo", "ShortObject");
		typeMap.put("SHORTOBJECT", SHORTOBJECT);
	}
	
	public static Type getSDOTypeBySQLType(int type){
		Type rType = null;
		// Each group of JDBC codes falls through to one SDO type; for example, Types.VARCHAR (12)
		// gives STRING and Types.BIGINT (-5) gives LONG.
		switch(type) {
			case Types.NUMERIC: //2
			case Types.DECIMAL: //3
				rType = DECIMAL;
				break;
			case Types.CHAR: //1
			case Types.VARCHAR: //12
			case Types.LONGVARCHAR: //-1
				rType = STRING;
				break;
			case Types.BIT: //-7
			case Types.BOOLEAN: //16
				rType = BOOLEAN;
				break;
			// TINYINT goes to SHORT rather than BYTE, so mapping it back through
			// getSQLTypeBySDOType gives SMALLINT (5), not TINYINT (-6).
			case Types.TINYINT: //-6
				rType = SHORT;
				break;
			case Types.SMALLINT: //5
				rType = SHORT;
				break;
			case Types.INTEGER: //4
				rType = INT;
				break;
			case Types.BIGINT: //-5
				rType = LONG;
				break;
			case Types.REAL: //7
			case 101:
				rType = FLOAT;
				break;
			// REAL maps to FLOAT and FLOAT maps to DOUBLE, so that REAL(7) and SDO FLOAT round
			// trip through getSQLTypeBySDOType.
			case Types.FLOAT: //6
			case Types.DOUBLE: //8
			case 100:
				rType = DOUBLE;
				break;
			case Types.BINARY: //-2
			case Types.VARBINARY: //-3
			case Types.LONGVARBINARY: //-4
			// STRUCT and BLOB are treated as raw bytes, like the binary types.
			case Types.STRUCT: //2002
			case Types.BLOB: //2004
				rType = BYTES;
				break;
			// DATE, TIME and TIMESTAMP all collapse to SDO DATE, which getSQLTypeBySDOType maps to
			// TIMESTAMP, so Types.DATE (91) comes back as 93.
			case Types.DATE: //91
				rType = DATE;
				break;
			case Types.TIME: //92
				rType = DATE;
				break;
			case Types.TIMESTAMP: //93
				rType = DATE;
				break;
			// CLOB and the national character types are read as plain STRING.
			case Types.CLOB: //2005
			case Types.NVARCHAR: //-9
			case Types.NCHAR: //-15
			case -103:
			case -104:
				rType = STRING;
				break;
			case Types.DISTINCT: //2001
			case Types.JAVA_OBJECT: //2000
			case Types.REF: //2006
			case Types.DATALINK: //70
				rType = OBJECT;
				break;
			default:
				// Unlisted codes, for example Types.OTHER (1111), fall back to STRING, so this
				// method never returns null.
				rType = STRING;
				break;
		}
		return rType;
	}
	
	public static Type getSDOTypeByStr(String type) {
		if(type == null) {
			return null;
		}
		// The match ignores case, so "decimal" and "Decimal" both give DECIMAL; an unknown name
		// gives null.
		return typeMap.get(type.toUpperCase());
	}
	
	public static Type getSDOTypeByClass(Class<?> clazz) {
		// The lookup uses the exact class: primitive classes such as int.class are not registered,
		// and they and null give null.
		return typeMap.get(clazz);
	}
	
	public static int getSQLTypeBySDOType(Type sdoType) {
		// A null type gives VARCHAR; a Type object that is none of the constants above throws
		// RuntimeException.
		if(sdoType == null) {
			return Types.VARCHAR;
		} else if(sdoType==BOOLEAN) {
			return Types.BOOLEAN;
		} else if(sdoType==STRING) {
			return Types.VARCHAR;
		} else if(sdoType==BYTE) {
			return Types.TINYINT;
		} else if(sdoType==BYTES) {
			return Types.BINARY;
		} else if(sdoType==CHARACTER) {
			return Types.CHAR;
		} else if(sdoType==DATE) {
			// DATE and DATETIME both give TIMESTAMP, while DAY, YEAR, YEARMONTH and YEARMONTHDAY
			// give DATE, and TIME gives VARCHAR.
			return Types.TIMESTAMP;
		} else if(sdoType==DATETIME) {
			return Types.TIMESTAMP;
		} else if(sdoType==DAY) {
			return Types.DATE;
		} else if(sdoType==DECIMAL) {
			return Types.DECIMAL;
		} else if(sdoType==DOUBLE) {
			return Types.DOUBLE;
		} else if(sdoType==DURATION) {
			return Types.VARCHAR;
		} else if(sdoType==FLOAT) {
			return Types.REAL;
		} else if(sdoType==INT) {
			return Types.INTEGER;
		} else if(sdoType==INTEGER) {
			return Types.INTEGER;
		} else if(sdoType==LONG) {
			return Types.BIGINT;
		} else if(sdoType==MONTH) {
			return Types.VARCHAR;
		} else if(sdoType==MONTHDAY) {
			return Types.VARCHAR;
		} else if(sdoType==OBJECT) {
			return Types.JAVA_OBJECT;
		} else if(sdoType==SHORT) {
			return Types.SMALLINT;
		} else if(sdoType==STRING) {
			return Types.VARCHAR;
		} else if(sdoType==STRINGS) {
			// STRINGS has no closer JDBC code than OTHER.
			return Types.OTHER;
		} else if(sdoType==TIME) {
			return Types.VARCHAR;
		} else if(sdoType==URI) {
			return Types.VARCHAR;
		} else if(sdoType==YEAR) {
			return Types.DATE;
		} else if(sdoType==YEARMONTH) {
			return Types.DATE;
		} else if(sdoType==YEARMONTHDAY) {
			return Types.DATE;
		} else if(sdoType==BOOLEANOBJECT) {
			// Each *OBJECT type gives the same code as its plain counterpart, for example
			// LONGOBJECT gives BIGINT (-5).
			return Types.BOOLEAN;
		} else if(sdoType==BYTEOBJECT) {
			return Types.TINYINT;
		} else if(sdoType==CHARACTEROBJECT) {
			return Types.CHAR;
		} else if(sdoType==DOUBLEOBJECT) {
			return Types.DOUBLE;
		} else if(sdoType==FLOATOBJECT) {
			return Types.REAL;
		} else if(sdoType==INTEGEROBJECT) {
			return Types.INTEGER;
		} else if(sdoType==LONGOBJECT) {
			return Types.BIGINT;
		} else if(sdoType==SHORTOBJECT) {
			return Types.SMALLINT;
		} else {
			throw new RuntimeException("Not a valid SDO Type "+sdoType);
		}
	}
	
	public static Class<?> sqlClassTypeFor(Type sdoType) {
		// Only date-like types get a JDBC class: DATE, DATETIME and DURATION give Timestamp, TIME
		// gives Time, and the day, month and year types give java.sql.Date.
		if(sdoType == DATE) {
			return Timestamp.class;
		} else if(sdoType== DATETIME) {
			return Timestamp.class;
		} else if(sdoType==TIME) {
			return Time.class;
		} else if(sdoType==YEAR) {
			return java.sql.Date.class;
		} else if(sdoType==YEARMONTH) {
			return java.sql.Date.class;
		} else if(sdoType==YEARMONTHDAY) {
			return java.sql.Date.class;
		} else if(sdoType==DAY) {
			return java.sql.Date.class;
		} else if(sdoType==DURATION) {
			return Timestamp.class;
		} else if(sdoType==MONTH) {
			return java.sql.Date.class;
		} else if(sdoType==MONTHDAY) {
			return java.sql.Date.class;
		}
		
		// Every other type, STRING included, gives null.
		return null;
	}
}
