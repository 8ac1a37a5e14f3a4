/*
 * Turns rows of Oracle column metadata into a comma-separated list of quoted column names with
 * sized types, for use when building a change table. Each row's DATA_TYPE decides which metadata
 * field supplies the size, through case-insensitive lookups in fixed type lists.
 */
package com.fensalor.esb.config.cdc.sqlgen.pub.oracle;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.util.ConvertUtil;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;

import java.util.List;
import java.util.Map;

/**
 * 管理类，用于获取源表的列信息并转换成字符串
 * 
 *
 */
public class OracleColumnsHelper {
	
	private static final String[] _LOB_TYPE = new String[]{"NCLOB","BLOB","CLOB"};
	private static final String[] _RAW_TYPE = new String[]{"RAW"};
	private static final String[] _STRING_TYPE = new String[]{"VARCHAR","VARCHAR2","CHAR","NCHAR","NVARCHAR","NVARCHAR2"};
	/**
	 * These are matched by exact text, so intervals with other precisions fall to the default
	 * branch and take DATA_PRECISION.
	 */
	private static final String[] _INTERVAL_TYPE = new String[]{"INTERVAL YEAR(2) TO MONTH","INTERVAL DAY(2) TO SECOND(6)"};
	
	private static boolean isRawType(String typeName){
		return isSpecificType(_RAW_TYPE,typeName);
	}
	
	private static boolean isLobType(String typeName){
		return isSpecificType(_LOB_TYPE,typeName);
	}
	
	private static boolean isStringType(String typeName){
		return isSpecificType(_STRING_TYPE,typeName);
	}
	
	private static boolean isIntervalType(String typeName){
		return isSpecificType(_INTERVAL_TYPE,typeName);
	}
	
	private static boolean isSpecificType(String[] desTypes,String typeName){
		for(int i=0;i<desTypes.length;i++){
			if(desTypes[i].equalsIgnoreCase(typeName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 将从获取源表列信息的语句的返回结果转换成拼装创建变更表语句所需要的字符串。<br>
	 * 
	 * @param columnList	查询返回的结果集
	 * @return	用于创建变更表的字符串
	 * @throws ESBException 
	 */
	public static String parseColumn(List<Map<String,Object>> columnList) throws ESBException{
		StringBuilder sb = new StringBuilder();
		for(Map<String,Object> map : columnList){
			String columnName = (String)map.get("COLUMN_NAME");
			String type = (String)map.get("DATA_TYPE");
			int scale = ConvertUtil.convertObject2Int(map.get("DATA_SCALE"));
			int precision;
			
			// Strings are sized by character length, LOBs and the listed intervals get no size,
			// RAW uses byte length, and any other type, such as NUMBER, uses DATA_PRECISION.
			if(isStringType(type)){
				precision = ConvertUtil.convertObject2Int(map.get("CHAR_LENGTH"));
			}else if(isLobType(type)||isIntervalType(type)){
				precision =-1;
			}else if(isRawType(type)){
				precision = ConvertUtil.convertObject2Int(map.get("DATA_LENGTH"));
			}else{
				precision = ConvertUtil.convertObject2Int(map.get("DATA_PRECISION"));
			}
			// A size is appended only when it is positive, and a scale only when it is also
			// positive. For example, NUMBER with precision 10 and scale 2 gives NUMBER(10,2),
			// VARCHAR2 with a char length of 50 gives VARCHAR2(50), and CLOB stays CLOB.
			if(precision>0){
				if(scale>0){
					type = type + "(" + precision + "," + scale + ")";
				}else{
					type = type + "(" + precision +")";
				}
			}
			//列名也要根据SQL语法加引号，否则若有些关键字做为字段名时就会出问题
			columnName = SQLKeywordUtil.getKeyword(DBType.ORACLE, columnName);
			sb.append(columnName+" "+type+",");
		}
		// Removes the trailing comma. An empty list leaves no comma to find, so lastIndexOf
		// returns -1 and delete throws StringIndexOutOfBoundsException.
		return sb.delete(sb.lastIndexOf(","), sb.length()).toString();
	}

}
