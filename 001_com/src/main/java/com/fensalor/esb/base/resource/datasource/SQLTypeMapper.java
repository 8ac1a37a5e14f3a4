/*
 * Converts between java.sql.Types codes and lower-case type names, using two static maps filled
 * once by a static initializer. Neither map is changed after class loading, and callers use only
 * the three static lookups because the constructor is private. Any lookup that misses returns
 * null.
 */
package com.fensalor.esb.base.resource.datasource;

import com.fensalor.esb.base.resource.datasource.model.ColumnMetadata;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * SQL类型与类型名称之间的映射。
 * 
 */
public class SQLTypeMapper {

    /**
     * Maps a type code to its name; it holds 30 entries, from ARRAY through VARCHAR.
     */
    private static final Map<Integer, String> _SQL_TYPE_MAP      = new HashMap<Integer, String>();

    /**
     * The reverse map, keyed by exactly the names used above. A type added to one map must also be
     * added to the other, or lookups stop round-tripping.
     */
    private static final Map<String, Integer> _SQL_TYPE_TEXT_MAP = new HashMap<String, Integer>();
    static {
        // Codes such as Types.NVARCHAR or Types.NCLOB are not listed, so they map to null.
        _SQL_TYPE_MAP.put(Types.ARRAY, "array");
        _SQL_TYPE_MAP.put(Types.BIGINT, "bigint");
        _SQL_TYPE_MAP.put(Types.BINARY, "binary");
        _SQL_TYPE_MAP.put(Types.BIT, "bit");
        _SQL_TYPE_MAP.put(Types.BLOB, "blob");
        _SQL_TYPE_MAP.put(Types.BOOLEAN, "boolean");
        _SQL_TYPE_MAP.put(Types.CHAR, "char");
        _SQL_TYPE_MAP.put(Types.CLOB, "clob");
        _SQL_TYPE_MAP.put(Types.DATALINK, "datalink");
        _SQL_TYPE_MAP.put(Types.DATE, "date");
        _SQL_TYPE_MAP.put(Types.DECIMAL, "decimal");
        _SQL_TYPE_MAP.put(Types.DISTINCT, "distinct");
        _SQL_TYPE_MAP.put(Types.DOUBLE, "double");
        _SQL_TYPE_MAP.put(Types.FLOAT, "float");
        _SQL_TYPE_MAP.put(Types.INTEGER, "integer");
        _SQL_TYPE_MAP.put(Types.JAVA_OBJECT, "java_object");
        _SQL_TYPE_MAP.put(Types.LONGVARBINARY, "longvarbinary");
        _SQL_TYPE_MAP.put(Types.LONGVARCHAR, "longvarchar");
        _SQL_TYPE_MAP.put(Types.NULL, "null");
        _SQL_TYPE_MAP.put(Types.NUMERIC, "numeric");
        _SQL_TYPE_MAP.put(Types.OTHER, "other");
        _SQL_TYPE_MAP.put(Types.REAL, "real");
        _SQL_TYPE_MAP.put(Types.REF, "ref");
        _SQL_TYPE_MAP.put(Types.SMALLINT, "smallint");
        _SQL_TYPE_MAP.put(Types.STRUCT, "struct");
        _SQL_TYPE_MAP.put(Types.TIME, "time");
        _SQL_TYPE_MAP.put(Types.TIMESTAMP, "timestamp");
        _SQL_TYPE_MAP.put(Types.TINYINT, "tinyint");
        _SQL_TYPE_MAP.put(Types.VARBINARY, "varbinary");
        _SQL_TYPE_MAP.put(Types.VARCHAR, "varchar");

        // Keys are lower case and HashMap lookup is case-sensitive: "varchar" finds Types.VARCHAR,
        // but "VARCHAR" or "VarChar" finds nothing.
        _SQL_TYPE_TEXT_MAP.put("array", Types.ARRAY);
        _SQL_TYPE_TEXT_MAP.put("bigint", Types.BIGINT);
        _SQL_TYPE_TEXT_MAP.put("binary", Types.BINARY);
        _SQL_TYPE_TEXT_MAP.put("bit", Types.BIT);
        _SQL_TYPE_TEXT_MAP.put("blob", Types.BLOB);
        _SQL_TYPE_TEXT_MAP.put("boolean", Types.BOOLEAN);
        _SQL_TYPE_TEXT_MAP.put("char", Types.CHAR);
        _SQL_TYPE_TEXT_MAP.put("clob", Types.CLOB);
        _SQL_TYPE_TEXT_MAP.put("datalink", Types.DATALINK);
        _SQL_TYPE_TEXT_MAP.put("date", Types.DATE);
        _SQL_TYPE_TEXT_MAP.put("decimal", Types.DECIMAL);
        _SQL_TYPE_TEXT_MAP.put("distinct", Types.DISTINCT);
        _SQL_TYPE_TEXT_MAP.put("double", Types.DOUBLE);
        _SQL_TYPE_TEXT_MAP.put("float", Types.FLOAT);
        _SQL_TYPE_TEXT_MAP.put("integer", Types.INTEGER);
        _SQL_TYPE_TEXT_MAP.put("java_object", Types.JAVA_OBJECT);
        _SQL_TYPE_TEXT_MAP.put("longvarbinary", Types.LONGVARBINARY);
        _SQL_TYPE_TEXT_MAP.put("longvarchar", Types.LONGVARCHAR);
        _SQL_TYPE_TEXT_MAP.put("null", Types.NULL);
        _SQL_TYPE_TEXT_MAP.put("numeric", Types.NUMERIC);
        _SQL_TYPE_TEXT_MAP.put("other", Types.OTHER);
        _SQL_TYPE_TEXT_MAP.put("real", Types.REAL);
        _SQL_TYPE_TEXT_MAP.put("ref", Types.REF);
        _SQL_TYPE_TEXT_MAP.put("smallint", Types.SMALLINT);
        _SQL_TYPE_TEXT_MAP.put("struct", Types.STRUCT);
        _SQL_TYPE_TEXT_MAP.put("time", Types.TIME);
        _SQL_TYPE_TEXT_MAP.put("timestamp", Types.TIMESTAMP);
        _SQL_TYPE_TEXT_MAP.put("tinyint", Types.TINYINT);
        _SQL_TYPE_TEXT_MAP.put("varbinary", Types.VARBINARY);
        _SQL_TYPE_TEXT_MAP.put("varchar", Types.VARCHAR);

    }

    private SQLTypeMapper() {

    }

    /**
     * Looks up the column's type code from its metadata in the code-to-name map.
     */
    public static String getTypeString(ColumnMetadata metadata) {
        // The map result always overwrites this initial value, so an unmapped code returns null,
        // not "unknow".
        String ret = "unknow";
        ret = _SQL_TYPE_MAP.get(metadata.getColumnType());
        return ret;
    }

    /**
     * Example: Types.VARCHAR gives "varchar"; an unlisted code gives null.
     */
    public static String getTypeStringFromType(int sqlType) {
        String ret = "unknow";
        ret = _SQL_TYPE_MAP.get(sqlType);
        return ret;
    }

    /**
     * Returns an Integer that is null on a miss, so a caller that unboxes it to int must check for
     * null first.
     */
    public static Integer getTypeFromTypeString(String typeString) {
        return _SQL_TYPE_TEXT_MAP.get(typeString);
    }
}
