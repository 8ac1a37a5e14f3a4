/*
 * Describes one database table: its name, schema, primary-key columns, other columns, and the
 * foreign-key links to and from other tables. Columns live in two hash maps keyed by the
 * upper-cased column name, so adding, removing and looking up a column ignore the case of the
 * name. Each column list getter builds a new read-only list from the map values on every call, in
 * hash-map order rather than insertion order. The two reference lists are stored and returned
 * exactly as given.
 */
package com.fensalor.esb.base.resource.datasource.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表元数据，列按大写列名存放
 */
public class TableMetaData implements Serializable
{
    /**
     * 序列id.
     */
    private static final long serialVersionUID = 7113047263173102636L;
    
    /**
     * 表名.
     */
    private String tableName;
    
    /**
     * schema
     */
    private String schema;
    
    /**
     * 主键列
     */
    private Map<String, ColumnMetadata> pkColumns;
    
    /**
     * 非主键列
     */
    private Map<String, ColumnMetadata> normalColumns;
    
    /**
     * 被引用表信息
     */
    private List<TableRefInfo> beRefTables;
    
    /**
     * 引用外表的信息
     */
    private List<TableRefInfo> refTables;
    
    /**
     * 默认构造函数
     */
    public TableMetaData()
    {
        // Only the column maps are created here; the two reference lists stay null until their
        // setters are called.
        pkColumns = new HashMap<String, ColumnMetadata>();
        normalColumns = new HashMap<String, ColumnMetadata>();
    }
    
    /**
     * 构造函数.
     * @param tableName 表名
     */
    public TableMetaData(String tableName)
    {
        this.tableName = tableName;
        pkColumns = new HashMap<String, ColumnMetadata>();
        normalColumns = new HashMap<String, ColumnMetadata>();
    }
    
    /**
     * 
     * @return String 表名
     */
    public String getTableName()
    {
        return tableName;
    }
    
    /**
     * 
     * @param tableName 表名
     */
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }
    
    /**
     * 
     * @param col 主键列元数据对象
     */
    public void addPkColumn(ColumnMetadata col)
    {
        // Keys are upper-cased, so adding "id" after "ID" replaces the earlier column. A null
        // column name throws NullPointerException from toUpperCase.
        this.pkColumns.put(col.getColumnName().toUpperCase(), col);
    }
    
    /**
     * 
     * @param col 主键列元数据对象
     */
    public void removePkColumn(ColumnMetadata col)
    {
        this.pkColumns.remove(col.getColumnName().toUpperCase());
    }
    
    /**
     * 
     * @return List 
     */
    public List<ColumnMetadata> getPkColumns()
    {
        // A new copy is built on each call, so later adds or removes do not show up in a list
        // already returned.
        return Collections.unmodifiableList(new ArrayList<ColumnMetadata>(this.pkColumns.values()));
    }
    
    /**
     * @param colName 字段名称
     * @return ColumnMetadata 字段元数据对象
     */
    public ColumnMetadata getColumn(String colName)
    {
        // Primary-key columns win: if "Code" was added as both a key column and a normal column,
        // the key entry is returned. An unknown name gives null.
        if (this.pkColumns.containsKey(colName.toUpperCase()))
        {
            return this.pkColumns.get(colName.toUpperCase());
        }
        else
        {
            return this.normalColumns.get(colName.toUpperCase());
        }
    }
    
    /**
     * 
     * @param col 非主键列元数据对象
     */
    public void addNormalColumn(ColumnMetadata col)
    {
        this.normalColumns.put(col.getColumnName().toUpperCase(), col);
    }

    /**
     * 
     * @param col 非主键列元数据对象
     */
    public void removeNormalColumn(ColumnMetadata col)
    {
        this.normalColumns.remove(col.getColumnName().toUpperCase());
    }
    /**
     * 
     * @return List 
     */
    public List<ColumnMetadata> getNormalColumns()
    {
        return Collections.unmodifiableList(new ArrayList<ColumnMetadata>(this.normalColumns.values()));
    }
    
    /**
     * 
     * @return List 所有字段元数据
     */
    public List<ColumnMetadata> getColumns()
    {
       // Key columns come first, then normal ones. A name present in both maps appears twice.
       List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>(this.pkColumns.values());
       columns.addAll(this.normalColumns.values());
       return Collections.unmodifiableList(columns);
    }

    /**
     * 
     * @return String schema信息
     */
	public String getSchema()
	{
		return schema;
	}

	/**
	 * 
	 * @param schema 设置schema信息
	 */
	public void setSchema(String schema)
	{
		this.schema = schema;
	}

	/**
	 * 
	 * @return 被引用关系列表
	 */
	public List<TableRefInfo> getBeRefTables()
	{
		// Null unless setBeRefTables was called. The stored list itself is returned, so changes to
		// it act on this object.
		return beRefTables;
	}

	/**
	 * 
	 * @param beRefTables 设置被引用关系列表
	 */
	public void setBeRefTables(List<TableRefInfo> beRefTables)
	{
		this.beRefTables = beRefTables;
	}

	/**
	 * 
	 * @return 主表关系列表
	 */
	public List<TableRefInfo> getRefTables()
	{
		return refTables;
	}

	/**
	 * 
	 * @param refTables 设置主表关系列表
	 */
	public void setRefTables(List<TableRefInfo> refTables)
	{
		this.refTables = refTables;
	}
}
