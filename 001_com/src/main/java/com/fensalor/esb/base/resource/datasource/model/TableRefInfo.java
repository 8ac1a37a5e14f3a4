/*
 * Holds one foreign-key link as six strings: the table, schema and column on the referenced
 * (primary-key) side and on the referencing (foreign-key) side. Each field is set separately
 * through its setter and may stay null. Equality and hash code both cover all six fields. Two
 * links therefore match only when every name matches exactly, with case counted, and they can
 * serve as keys in hash-based collections.
 */
package com.fensalor.esb.base.resource.datasource.model;

import java.io.Serializable;

/**
 * 表结构引用关系
 *
 */
public class TableRefInfo implements Serializable
{
	/**
	 * 序列id.
	 */
	private static final long serialVersionUID = 3340088160340022846L;

	/**
	 * 主外键的主表名
	 */
	private String pkTableName;

	/**
	 * 主外键的主表的schema
	 */
	private String pkTableSchema;


	/**
	 * 主外键的主表字段名
	 */
	private String pkcolumnName;


	/**
	 * 主外键的从表名（主外键的外表名）
	 */
	private String fkTableName;

	/**
	 * 主外键的从表的schema
	 */
	private String fkTableSchema;

	/**
	 * 主外键的存在于从表（主外键的外表【含外键】）中的字段
	 */
	private String fkcolumnName;
	/**
	 * @return the pkTableName
	 */
	public String getPkTableName()
	{
		return pkTableName;
	}
	/**
	 * @param pkTableName the pkTableName to set
	 */
	public void setPkTableName(String pkTableName)
	{
		this.pkTableName = pkTableName;
	}
	/**
	 * @return the pkTableSchema
	 */
	public String getPkTableSchema()
	{
		return pkTableSchema;
	}
	/**
	 * @param pkTableSchema the pkTableSchema to set
	 */
	public void setPkTableSchema(String pkTableSchema)
	{
		this.pkTableSchema = pkTableSchema;
	}
	/**
	 * @return the fkTableName
	 */
	public String getFkTableName()
	{
		return fkTableName;
	}
	/**
	 * @param fkTableName the fkTableName to set
	 */
	public void setFkTableName(String fkTableName)
	{
		this.fkTableName = fkTableName;
	}
	/**
	 * @return the fkTableSchema
	 */
	public String getFkTableSchema()
	{
		return fkTableSchema;
	}
	/**
	 * @param fkTableSchema the fkTableSchema to set
	 */
	public void setFkTableSchema(String fkTableSchema)
	{
		this.fkTableSchema = fkTableSchema;
	}
	/**
	 * @return the fkcolumnName
	 */
	public String getFkcolumnName()
	{
		return fkcolumnName;
	}
	/**
	 * @param fkcolumnName the fkcolumnName to set
	 */
	public void setFkcolumnName(String fkcolumnName)
	{
		this.fkcolumnName = fkcolumnName;
	}
	/**
	 * @return the pkcolumnName
	 */
	public String getPkcolumnName()
	{
		return pkcolumnName;
	}
	/**
	 * @param pkcolumnName the pkcolumnName to set
	 */
	public void setPkcolumnName(String pkcolumnName)
	{
		this.pkcolumnName = pkcolumnName;
	}
	/**
	 * Folds the six fields in a fixed order with the multiplier 31, and a null field counts as 0.
	 * With all fields null, the value runs 1, 31, 961, 29791, 923521, 28629151, 887503681.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fkTableName == null) ? 0 : fkTableName.hashCode());
		result = prime * result + ((fkTableSchema == null) ? 0 : fkTableSchema.hashCode());
		result = prime * result + ((fkcolumnName == null) ? 0 : fkcolumnName.hashCode());
		result = prime * result + ((pkTableName == null) ? 0 : pkTableName.hashCode());
		result = prime * result + ((pkTableSchema == null) ? 0 : pkTableSchema.hashCode());
		result = prime * result + ((pkcolumnName == null) ? 0 : pkcolumnName.hashCode());
		// The int arithmetic may overflow and wrap around, which only changes the resulting
		// number.
		return result;
	}
	/**
	 * Must stay consistent with hashCode: a field compared here has to be hashed there too, or
	 * equal objects could land in different hash buckets.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// TableRefInfo, even with the same six values.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		TableRefInfo other = (TableRefInfo) obj;
		// Each field pair counts as equal when both are null or both are equal strings. The first
		// mismatch returns false without checking the rest.
		if (fkTableName == null)
		{
			if (other.fkTableName != null)
			{
				return false;
			}
		}
		else if (!fkTableName.equals(other.fkTableName))
		{
			return false;
		}
		if (fkTableSchema == null)
		{
			if (other.fkTableSchema != null)
			{
				return false;
			}
		}
		else if (!fkTableSchema.equals(other.fkTableSchema))
		{
			return false;
		}
		if (fkcolumnName == null)
		{
			if (other.fkcolumnName != null)
			{
				return false;
			}
		}
		else if (!fkcolumnName.equals(other.fkcolumnName))
		{
			return false;
		}
		if (pkTableName == null)
		{
			if (other.pkTableName != null)
			{
				return false;
			}
		}
		else if (!pkTableName.equals(other.pkTableName))
		{
			return false;
		}
		if (pkTableSchema == null)
		{
			if (other.pkTableSchema != null)
			{
				return false;
			}
		}
		else if (!pkTableSchema.equals(other.pkTableSchema))
		{
			return false;
		}
		if (pkcolumnName == null)
		{
			if (other.pkcolumnName != null)
			{
				return false;
			}
		}
		else if (!pkcolumnName.equals(other.pkcolumnName))
		{
			return false;
		}
		// Reached only when all six fields match.
		return true;
	}
	/**
	 * Lists the foreign-key side first, then the primary-key side, and prints each unset field as
	 * "null".
	 */
	@Override
	public String toString()
	{
		return "TableRefInfo [fkTableName=" + fkTableName + ", fkTableSchema=" + fkTableSchema + ", fkcolumnName=" + fkcolumnName
						+ ", pkTableName=" + pkTableName + ", pkTableSchema=" + pkTableSchema + ", pkcolumnName=" + pkcolumnName + "]";
	}

}
