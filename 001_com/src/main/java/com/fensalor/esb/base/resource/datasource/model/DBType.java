package com.fensalor.esb.base.resource.datasource.model;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 数据库类型
 * 
 * 除预定义的常量外，也可通过 {@link #DBType(String)} 创建用户自定义的数据库类型，
 * 相等性由 {@link #type} 与 {@link #isCustom} 共同决定
 */
public class DBType implements Serializable
{
	/**
	 * The constants below and every deserialized instance share this one fixed version id.
	 */
	private static final long serialVersionUID = 1L;

	/************************************************常量定义值区（勿改动）*************************************/
	/**
	 * sql server数据库类型
	 */
	public static final DBType MSSQL = new DBType("MSSQL", false, false);
	
	/**
     * sql server数据库类型(2000)
     */
    public static final DBType MSSQL2000 = new DBType("MSSQL2000", false, false);
    
    /**
     * sql server数据库类型(2005)
     */
    public static final DBType MSSQL2005 = new DBType("MSSQL2005", false, false);
    
    /**
     * sql server数据库类型(2008)
     */
    public static final DBType MSSQL2008 = new DBType("MSSQL2008", false, false);
	
	/**
	 * oracle数据库类型
	 */
	public static final DBType ORACLE = new DBType("ORACLE", false, true);
	
	/**
	 * oracle数据库类型
	 */
	public static final DBType ORACLE9i = new DBType("ORACLE9i", false, true);
	
	/**
	 * oracle数据库类型
	 */
	public static final DBType ORACLE10g = new DBType("ORACLE10g", false, true);
	
	/**
	 * oracle数据库类型
	 */
	public static final DBType ORACLE11g = new DBType("ORACLE11g", false, true);
	
	/**
	 * db2数据库类型
	 */
	public static final DBType DB2 = new DBType("DB2", false, true);
	
	/**
	 * db2数据库类型
	 */
	public static final DBType DB2V81 = new DBType("DB2V81", false, true);
	
	/**
	 * db2数据库类型
	 */
	public static final DBType DB2AS400 = new DBType("DB2AS400", false, true);
	
	/**
	 * mysql数据库类型
	 */
	public static final DBType MYSQL = new DBType("MYSQL", false, false);
	
	/**
	 * sap sybase数据库类型
	 */
	public static final DBType SYBASE = new DBType("SYBASE", false, true);
	
	/**
	 * sap sybase 12数据库类型
	 */
	public static final DBType SYBASE12 = new DBType("SYBASE12", false, true);
	
	/**
	 * postgresql数据库类型
	 */
	public static final DBType POSTGRESQL = new DBType("POSTGRESQL", false, false);

	/**
	 * hsql数据库类型
	 */
	public static final DBType HSQL = new DBType("HSQL", false, false);
	
	/**
	 * visual fox pro数据库类型
	 */
	public static final DBType FOXPRO = new DBType("FOXPRO", false, false);
	
	/**
	 * MS access数据库类型
	 */
	public static final DBType ACCESS = new DBType("ACCESS", false, false);
	
	/**
	 * informix数据库类型
	 */
	public static final DBType INFORMIX = new DBType("INFORMIX", false, false);

    /**
     * 达梦数据库60版本
     */
    public static final DBType DAMENG60 = new DBType("DAMENG60", false, false);

    /**
     * 金仓数据库v6.1版本
     */
    public static final DBType KINGBASEES61 = new DBType("KINGBASEES61", false, true);

    /**
     * 神通数据库7.1版本
     */
    public static final DBType SHENTONG71 = new DBType("SHENTONG71", false, true);

	/************************************************定义结束*******************************************************/

	/**
	 * 数据库类型
	 */
	private String type;
	
	/**
	 * 是否是用户自定义的数据库类型
	 */
	private boolean isCustom;

	/**
	 * 是否需要修饰表列
	 */
	private boolean isNeedQuote;

	/**
	 * Leaves type null and both flags false. Two such instances compare equal, but none equals a
	 * predefined constant.
	 */
	public DBType()
	{
		// empty constructor
	}

	/**
	 * 创建用户自定义的数据库类型
	 * 
	 * @param type 数据库类型
	 */
	public DBType(String type)
	{
		// A public constructor always yields a custom type. So new DBType("ORACLE") is not equal
		// to ORACLE, because equality also compares isCustom. isNeedQuote is always false here.
		this.type = type;
		this.isCustom = true;
		this.isNeedQuote = false;
	}

	/**
	 * Only this private constructor can set isNeedQuote to true, and it is used only by the
	 * constants above.
	 */
	private DBType(String type, boolean isCustom, boolean isNeedQuote)
	{
		this.type = type;
		this.isCustom = isCustom;
		this.isNeedQuote = isNeedQuote;
	}

	/**
	 * Getter method for property type
	 *
	 * @return the type
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Setter method for property type
	 *
	 * @param type the type to set
	 */
	public void setType(String type)
	{
		// type takes part in equals and hashCode. Changing it on an instance already used as a
		// hash key breaks later lookups. Calling it on a shared constant changes that constant for
		// every user.
		this.type = type;
	}

	/**
	 * Getter method for property isCustom
	 *
	 * @return the isCustom
	 */
	public boolean isCustom()
	{
		return isCustom;
	}

	/**
	 * @return the isNeedQuote
	 */
	public boolean isNeedQuote()
	{
		return isNeedQuote;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (obj == null || !(obj instanceof DBType))
		{
			return false;
		}
		else
		{
			// isNeedQuote is left out, so two instances differing only in that flag compare equal.
			// Two null types also compare equal.
			return new EqualsBuilder().append(this.type, ((DBType) obj).type).append(this.isCustom, ((DBType) obj).isCustom).isEquals();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Built from the same two fields as equals, so both methods must change together.
		return new HashCodeBuilder().append(this.type).append(this.isCustom).toHashCode();
	}

}
