/*
 * Holds the metadata of one table column or stored-procedure parameter as plain get/set
 * properties. Which fields carry meaning depends on the source. For a table column, the
 * java.sql.Types code is in columnType. For a procedure parameter, columnType holds the parameter
 * kind and the SQL type is in dataType.
 */
package com.fensalor.esb.base.resource.datasource.model;

import java.io.Serializable;

/**
 * 字段元数据，取自JDBC的DatabaseMetaData/ResultSetMetaData。
 */
public class ColumnMetadata implements Serializable
{
    /**
     * 序列id.
     */
    private static final long serialVersionUID = -3467290981263805414L;

    /**
     * 字段名称.
     */
    private String columnName;

    /**
     * 字段类型：表字段为java.sql.Types中的类型；存储过程参数为COLUMN_TYPE（参数的输入输出种类）.
     */
    private int columnType;

    /**
     * 存储过程参数的SQL类型（java.sql.Types）.
     */
    private int dataType;

    /**
     * 数据库中的类型名称.
     */
    private String typeName;

    /**
     * 是否主键.
     */
    private boolean primaryKey;

    public String getColumnName()
    {
        return columnName;
    }

    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    /**
     * The same int means a java.sql.Types code for a table column but a parameter kind for a
     * procedure parameter, so read it together with where the object came from.
     */
    public int getColumnType()
    {
        return columnType;
    }

    public void setColumnType(int columnType)
    {
        this.columnType = columnType;
    }

    public int getDataType()
    {
        return dataType;
    }

    public void setDataType(int dataType)
    {
        this.dataType = dataType;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    /**
     * False unless setPrimaryKey(true) was called, since a boolean field starts as false.
     */
    public boolean isPrimaryKey()
    {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey)
    {
        this.primaryKey = primaryKey;
    }
}
