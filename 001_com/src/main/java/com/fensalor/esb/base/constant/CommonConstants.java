/*
 * Shared string constants: configuration keys such as datasource, table and column names, XML
 * namespace strings, separators, the markers that open and close placeholder expressions, and a
 * list of simple type names.
 */
package com.fensalor.esb.base.constant;

/**
 * Being abstract with only static members, it is never instantiated directly; its fields are
 * always read statically.
 */
public abstract class CommonConstants {

	public static final String DATASOURCE = "datasource";

	public static final String SCHEMA = "schema";

	public static final String TABLE = "table";

	public static final String KEYS = "keys";

	public static final String CUSTOMKEYS = "customkeys";

	public static final String TABLECOLUMNS = "tablecolumns";
	
	public static final String CUSTOMCOLUMNS = "customcolumns";

	public static final String TABLECOLUMNSSQLTYPE = "tablecolumnssqltype";
	
	public static final String CUSTOMCOLUMNSSQLTYPE = "customcolumnssqltype";
	
	public static final String TABLE_TYPE_SUFFIX = "Collection";

	public static final String TABLE_TYPE_URI = "http://www.fensalor.com/esb/MessageFlow/table/xsd";

	public static final String ETL_INPUT_URI = "http://www.fensalor.com/esb/input/xsd";

	public static final String DATABASE_QUERY__URI = "http://www.fensalor.com/esb/DataQuery/xsd";

	public static final String EXCEL_FETCH_URI = "http://www.fensalor.com/esb/excel/xsd";

	public static final String COLUMNSSEPARATOR = ",";

	public static final String COMEFROM = "come_from";

	public static final String COMEFROMONETABLE = "one_table";

	public static final String COMEFROMSQL = "sql";

	public static final String SQLTEXT = "sql_text";

	public static final String COME_FROM_INCREMENT = "from_increment";	

	public static final String COME_FROM_TABLE_INPUT = "from_table_input";	

	public static final String COME_FROM_DATA_EXTENSION = "from_data_extension";	

	public static final String TYPE_SUFFIX = "Type";

	/**
	 * Unlike most fields here, this one and the next two are not final, so they are not inlined,
	 * and any assignment at run time changes the value for every reader of this class.
	 */
	public static String XPATH_TAG_START = "${";

	public static String XPATH_TAG_END = "}";
	
	public static String TABLE_FIELD_VALUE_START = "@{";


	/**
	 * The final reference still exposes a mutable array, whose eight entries are seven primitive
	 * type names plus String.
	 */
	public static final String[] PRIMARY_TYPE = { "boolean", "byte", "short", "int", "long", "float", "double", "String" };


	public static final String COLON_DELIMITER = ":";


}
