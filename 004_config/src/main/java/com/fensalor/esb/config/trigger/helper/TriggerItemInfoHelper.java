/*
 * Turns a TriggerItemInfo's column metadata into SQL text fragments for trigger and procedure
 * code: comma-separated column lists, matching value lists with per-column prefixes, null-aware
 * primary-key comparisons, the delta table's system column list, a quoted schema literal, and
 * Informix procedure parameter and argument lists. Most builders start with one space and then
 * delete the last character, which removes the trailing comma, or, when no column was added, the
 * space itself, giving an empty string. Several methods pass names through
 * SQLKeywordUtil.getKeyword for the data source's database type, while others use the raw names.
 */
package com.fensalor.esb.config.trigger.helper;

import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.informix.Constants4Informix;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TriggerItemInfoHelper {
    private TriggerItemInfoHelper() {
    }

    /**
     * 将TriggerItemInfo的备份列组合为:"COL1,COL2,COL3,...."的形式
     * 
     * @param itemInfo
     *            TriggerItemInfo的实例
     * @return 表示备份列的字符串
     */
    public static String genColumnsString(TriggerItemInfo itemInfo) {
        // The leading space gives deleteCharAt something to remove: with columns it drops the
        // final comma (" A,B," becomes " A,B"), and with none it removes the space and returns an
        // empty string.
        StringBuilder builder = new StringBuilder(" ");
        for (String colName : itemInfo.getBackupColumns()) {
            builder.append(colName).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);

        return builder.toString();
    }

    /**
     * 将备份列组合为"prefix COL1,prefix COL2,prefix COL3....."的形式
     * @param itemInfo
     *            TriggerItemInfo的实例
     * @param prefix
     *            前缀字符串
     * @param removeColumns 不需要生成的列的名称集合
     * @param containPKs 主键是否需要被包含进去
     * @return 表示备份列的字符串
     */
    public static String genColumnsString(TriggerItemInfo itemInfo,
                                          String prefix, Set<String> removeColumns, boolean containPKs) {
        StringBuilder builder = new StringBuilder(" ");
        Set<String> sColExist = new HashSet<String>();
        // Backup columns come first, in getBackupColumns order; names in removeColumns are
        // skipped, and the rest are recorded so the primary-key pass does not repeat them.
        for (String colName : itemInfo.getBackupColumns()) {
            if (!removeColumns.contains(colName)) {
                builder.append(prefix)
                		.append(SQLKeywordUtil.getKeyword(itemInfo.getContainer().getDataSourceInfo().getDbType(), colName))
                    .append(",");
                sColExist.add(colName);
            }
        }
        // With containPKs, key columns not already listed and not removed are appended after the
        // backup columns; sColExist holds raw names, while the output uses the getKeyword form.
        if (containPKs) {
            for (String colName : itemInfo.getAllPrimaryKeyColumns()) {
                if (!sColExist.contains(colName) && !removeColumns.contains(colName)) {
                    builder.append(prefix)
                    	.append(SQLKeywordUtil.getKeyword(itemInfo.getContainer().getDataSourceInfo().getDbType(), colName))
                        .append(",");
                }
            }
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * 将备份列组合为两行字符串，第一个StringBuilder为"COL1,COL2,COL3" 第二个StringBuilder为
     * "prefix COL1,prefix COL2,prefix COL3"
     * @param itemInfo TriggerItemInfo的实例
     * @param valuePrefix 值前缀
     * @param removeColumns 要移除的列的名称的集合
     * @param containPKs 主键字段是否需要被包含进去
     * @return 包含以两个字符串形式内容的数组，第一个是列名字符串，第二个是值字符串。
     */
    public static StringBuilder[] genColumnsKeyValueString(TriggerItemInfo itemInfo,
                                                           String valuePrefix, Set<String> removeColumns , boolean containPKs) {
        // Same selection as the prefixed genColumnsString, but names are written without
        // getKeyword and the value list repeats each name after valuePrefix; e.g. backup {A}, key
        // {ID}, containPKs true and prefix ":new." give "A,ID" and ":new.A,:new.ID".
        Set<String> sColExist = new HashSet<String>();
        StringBuilder colBuilder = new StringBuilder();
        StringBuilder valBuilder = new StringBuilder();
        for (String colName : itemInfo.getBackupColumns()) {
            if (!removeColumns.contains(colName)) {
                colBuilder.append(colName).append(",");
                valBuilder.append(valuePrefix).append(colName).append(",");
                sColExist.add(colName);
            }
        }
        if (containPKs) {
            for (String colName : itemInfo.getAllPrimaryKeyColumns()) {
                if (!sColExist.contains(colName) && !removeColumns.contains(colName)) {
                    colBuilder.append(colName).append(",");
                    valBuilder.append(valuePrefix).append(colName).append(",");
                    sColExist.add(colName);
                }
            }
        }
        // Both builders start empty, so the trailing comma is removed only when something was
        // added; if every column is removed, both results are empty.
        if (colBuilder.length() != 0) {
            colBuilder.deleteCharAt(colBuilder.length() - 1);
            valBuilder.deleteCharAt(valBuilder.length() - 1);
        }
        return new StringBuilder[] { colBuilder, valBuilder };

    }

    /**
     * 将列组合为两行字符串，第一个StringBuilder为"COL1,COL2,COL3" 第二个StringBuilder为
     * "prefix COL1,prefix COL2,prefix COL3"
     * @param cols 包含需要生成的列的名称的集合
     * @param valuePrefix 值前缀
     * @return 包含以两个字符串形式内容的数组，第一个是列名字符串，第二个是值字符串。
     */
    public static StringBuilder[] genColumnsKeyValueString(Set<String> cols, String valuePrefix) {
        // Columns follow the set's iteration order; the leading space makes an empty set yield two
        // empty builders instead of failing on deleteCharAt.
        StringBuilder colBuilder = new StringBuilder(" ");
        StringBuilder valBuilder = new StringBuilder(" ");
        for (String colName : cols) {
            colBuilder.append(colName).append(",");
            valBuilder.append(valuePrefix).append(colName).append(",");
        }
        colBuilder.deleteCharAt(colBuilder.length() - 1);
        valBuilder.deleteCharAt(valBuilder.length() - 1);
        return new StringBuilder[] { colBuilder, valBuilder };
    }

    /**
     * 将备份列组合为两个字符串构成的数组，第一个StringBuilder为"COL1,COL2,COL3" 第二个StringBuilder为
     * "defaultValuePrefix COL1,defaultValuePrefix COL2,specificValuePrefix COL3"
     * @param itemInfo TriggerItemInfo的实例
     * @param defaultValuePrefix 默认值前缀
     * @param specificColumns 要组装为特定值前缀的列的名称的集合
     * @param specificValuePrefix 特定值的前缀
     * @return  包含两个字符串形式的数组，第一个为列名称字符串，第二个为值字符串
     */
    public static StringBuilder[] genColumnsKeyValueString(TriggerItemInfo itemInfo, String defaultValuePrefix, Set<String> specificColumns, String specificValuePrefix) {

    	StringBuilder colBuilder = new StringBuilder(" ");
    	StringBuilder valBuilder = new StringBuilder(" ");
    	for ( String colName: itemInfo.getBackupColumns()) {
        	// The name is converted before the lookup, so specificColumns must hold names in their
        	// getKeyword form for them to receive specificValuePrefix.
        	colName = SQLKeywordUtil.getKeyword(itemInfo.getContainer().getDataSourceInfo().getDbType(), colName);
    		colBuilder.append(colName).append(",");
    		if (specificColumns.contains(colName)) {
    			// E.g. backup columns A,B with specificColumns {B}, default "NEW." and specific
    			// "OLD." give " A,B" and " NEW.A,OLD.B" when getKeyword leaves the names
    			// unchanged.
    			valBuilder.append(specificValuePrefix).append(colName).append(",");
    		} else {
    			valBuilder.append(defaultValuePrefix).append(colName).append(",");
    		}
    	}
    	colBuilder.deleteCharAt(colBuilder.length()-1);
    	valBuilder.deleteCharAt(valBuilder.length() - 1);
    	return new StringBuilder[]{colBuilder, valBuilder};
    }

    /**
     * 将备份列组合为两个字符串构成的数组，第一个StringBuilder为"\"COL1\",\"COL2\",\"COL3\"" 第二个StringBuilder为
     * "defaultValuePrefix \"COL1\", defaultValuePrefix \"COL2\",specificValuePrefix \"COL3\""
     * @param itemInfo TriggerItemInfo的实例
     * @param defaultValuePrefix 默认值前缀
     * @param specificColumns 要组装为特定值前缀的列的名称的集合
     * @param specificValuePrefix 特定值的前缀
     * @param quote 列名两侧的引号
     * @return  包含两个字符串形式的数组，第一个为列名称字符串，第二个为值字符串
     */
    public static StringBuilder[] genColumnsKeyValueStringWithQuotes(TriggerItemInfo itemInfo, String defaultValuePrefix, Set<String> specificColumns, String specificValuePrefix, String quote) {

    	// Both builders start empty and the trailing comma is deleted unconditionally, so at least
    	// one backup column is needed; with none, deleteCharAt(-1) throws
    	// StringIndexOutOfBoundsException. Names are wrapped in quote and are not passed through
    	// getKeyword.
    	StringBuilder colBuilder = new StringBuilder();
    	StringBuilder valBuilder = new StringBuilder();
    	for ( String colName: itemInfo.getBackupColumns()) {
    		colBuilder.append(quote).append(colName).append(quote).append(",");
    		if (specificColumns.contains(colName)) {
    			valBuilder.append(specificValuePrefix).append(quote).append(colName).append(quote).append(",");
    		} else {
    			valBuilder.append(defaultValuePrefix).append(quote).append(colName).append(quote).append(",");
    		}
    	}
    	colBuilder.deleteCharAt(colBuilder.length()-1);
    	valBuilder.deleteCharAt(valBuilder.length() - 1);
    	return new StringBuilder[]{colBuilder, valBuilder};
    }

     /**
     * 将PK列组合为比较表达式, (CHG.col &lt;compareOp&gt; DEL.col OR (CHG.col IS NULL AND DEL.col IS NULL )) &lt;conjunction&gt; ....
     * @param pks 主键列的集合
     * @param prefix1 前缀1
     * @param prefix2 前缀2
     * @param compareOp 比较操作符
     * @param conjunction 连接符
     * @param itemInfo TriggerItemInfo的实例
     * @return 主键列的比较表达式
     */
    public static String genPKColumnsCompareString(Set<String> pks,
                                                   String prefix1, String prefix2, String compareOp, String conjunction, TriggerItemInfo itemInfo) {
        // Each key adds a group that also treats two NULLs as equal; e.g. keys A,B with "CHG.",
        // "DEL.", "=" and " AND " give " (CHG.A=DEL.A OR (CHG.A IS NULL AND DEL.A IS NULL )) AND
        // (CHG.B=DEL.B OR ...) " when getKeyword keeps the names.
        StringBuilder builder = new StringBuilder(" ");
        boolean isFirst = true;
        for (String colName : pks) {
            // The conjunction goes before every group except the first, so nothing trailing needs
            // trimming; an empty set yields a single space.
            if (isFirst)
                isFirst = false;
            else
                builder.append(conjunction);
            colName = SQLKeywordUtil.getKeyword(itemInfo.getContainer().getDataSourceInfo().getDbType(), colName);
            String colName1 = prefix1 + colName;
            String colName2 = prefix2 + colName;
            builder.append("(").append(colName1).append(compareOp)
                .append(colName2).append(" OR (").append(colName1).append(" IS NULL AND ")
                .append(colName2).append(" IS NULL )) ");
        }
        return builder.toString();
    }

    /**
     * 将TriggerItemInfo的监听列组合为:"COL1,COL2,COL3,...."的形式
     * 
     * @param itemInfo
     *            TriggerItemInfo的实例
     * @return 表示监听列的字符串
     */

    public static String genMonitorColumnsString(TriggerItemInfo itemInfo) {
        // Monitored update columns are converted with getKeyword; the leading space turns an empty
        // set into an empty string.
        StringBuilder builder = new StringBuilder(" ");
        for (String colName : itemInfo.getAllMonitorUpdatedColumns()) {
        	colName = SQLKeywordUtil.getKeyword(itemInfo.getContainer().getDataSourceInfo().getDbType(), colName);
            builder.append(colName).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);

        return builder.toString();
    }

    /**
     * 将TriggerItemInfo的监听列组合为:"COL1,COL2,COL3,...."的形式
     * 
     * @param itemInfo
     *            TriggerItemInfo的实例
     * @param str 监听字段集合为空时返回的默认字符串
     * @return 表示监听列的字符串
     */

    public static String genMonitorColumnsString(TriggerItemInfo itemInfo, String str) {
        // An empty monitor set returns the caller's default str instead of an empty list.
        if (itemInfo.getAllMonitorUpdatedColumns().size() == 0) {
            return str;
        }
        return genMonitorColumnsString(itemInfo);
    }

    /**
     * 获取Delta表的固定列的字符串，形如APUSIC_ESB_FID, FENSALOR_ESB_FUPDATETIME,
     * FENSALOR_ESB_FACTION, FENSALOR_ESB_FSTATUS
     * 
     * @param itemInfo TriggerItemInfo的实例
     * @return Delta表的固定列的字符串
     */
    public static StringBuilder genDeltaTableColNames(TriggerItemInfo itemInfo) {
        // Each fixed key is resolved to the item's column name through getSystemColumn, in the
        // order id, update time, action, status.
        StringBuilder builder = new StringBuilder()
            .append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(",")
            .append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(",")
            .append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(",")
            .append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"));
        return builder;
    }

    public static StringBuilder genDeltaTableColNames(TriggerItemInfo itemInfo, boolean withUpdateTime) {
        StringBuilder builder = new StringBuilder()
            .append(itemInfo.getSystemColumn("FENSALOR_ESB_FID")).append(",");
        // Without withUpdateTime, the update-time column is left out and the other three keep
        // their order.
        if (withUpdateTime) {
            builder.append(itemInfo.getSystemColumn("FENSALOR_ESB_FUPDATETIME")).append(",");
        }
        builder.append(itemInfo.getSystemColumn("FENSALOR_ESB_FACTION")).append(",")
            .append(itemInfo.getSystemColumn("FENSALOR_ESB_FSTATUS"));
        return builder;
    }


    /**
     * 生成schema名称的SQL值。
     * schema为null时为null，schema为非null时为'schemaName'。
     * @param itemInfo TriggerItemInfo的实例
     * @return schema名称的SQL值
     */
    public static StringBuilder genSchemaNameValue(TriggerItemInfo itemInfo) {
        String schemaName = itemInfo.getSchemaName();
        StringBuilder builder = new StringBuilder();
        // A null schema becomes the SQL literal null; otherwise the name is wrapped in single
        // quotes, e.g. 'DB1'.
        if (schemaName == null) {
            builder.append("null");
        } else {
            builder.append("'").append(schemaName).append("'");
        }
        return builder;
    }
    
  //库中指定表的数据类型map
    public static Map genIfxParaMap(TriggerItemInfo itemInfo){
    	
    	// LinkedHashMap keeps backup-column order, so the parameter and argument lists built from
    	// it line up; a repeated column name keeps one entry in its first position.
    	Map<String,String> paraMap = new LinkedHashMap<String,String>();
    	for(String colName:itemInfo.getBackupColumns()){
    		paraMap.put(colName, itemInfo.getColumnType(colName).getTypeName());
    	}
    	return paraMap;
    }
    
    //输出参数
    public static String genIfxPara4Procedure(TriggerItemInfo itemInfo,String defaultValuePrefix){
    	
    	Set<String> keySet = genIfxParaMap(itemInfo).keySet();
    	StringBuilder builder = new StringBuilder();
    	// The map is rebuilt for each type lookup; the output pairs prefix, name and bare type
    	// name, e.g. "p_A INTEGER,p_B VARCHAR", with no length or scale, which getColumn adds. At
    	// least one backup column is needed, or deleteCharAt(-1) throws.
    	for(String colName : keySet){
    		// A null or empty prefix leaves the names bare.
    		if (!StringUtil.isNullOrEmpty(defaultValuePrefix)){
    			builder.append(defaultValuePrefix);
    		}
    		builder.append(colName);
    		
    		builder.append(" ");
    		builder.append(genIfxParaMap(itemInfo).get(colName)).append(",");
    	}
    	builder.deleteCharAt(builder.length()-1);
    	return builder.toString();
    }
    
    //调用存储过程的参数格式
    public static String  genIfxValue4Procedure(TriggerItemInfo itemInfo,String defaultValuePrefix){
    	// Builds the argument list in the same order as genIfxPara4Procedure, e.g. "p_A,p_B", so a
    	// call's arguments match the declared parameters; the same at-least-one-column rule
    	// applies.
    	Set<String> keySet = genIfxParaMap(itemInfo).keySet();
    	StringBuilder builder = new StringBuilder();
    	for(String colName : keySet){
    		if (!StringUtil.isNullOrEmpty(defaultValuePrefix)){
    			builder.append(defaultValuePrefix);
    		}
    		builder.append(colName);
    		builder.append(",");
    	}
    	builder.deleteCharAt(builder.length()-1);
    	return builder.toString();
    
    }

    /**
     * Declares each backup column as prefix, name and type, joined by " , ", adding a size to
     * types found in the Informix string or numeric type lists; e.g. a numeric-listed type with
     * length 10 and scale 2 gets "(10,2)" appended.
     */
    public static String getColumn(TriggerItemInfo itemInfo, String defaultValuePrefix) {
		StringBuffer numtypes = new StringBuffer();
		boolean check = true;
		for (String colName: itemInfo.getBackupColumns()) {
			String type= itemInfo.getColumnType(colName).getTypeName();
			int precision = itemInfo.getColumnType(colName).getLength();
			int scale = itemInfo.getColumnType(colName).getScale();
			// The separator is written before every column but the first, so no trimming is
			// needed, and no backup columns yield an empty string.
			if (check) {
				check = false;
			} else {
				numtypes.append(" , ");
			}
			if (!StringUtil.isNullOrEmpty(defaultValuePrefix)) {
				numtypes.append(defaultValuePrefix);
			}
			numtypes.append(colName).append(" ");
			if (isSpecificType(Constants4Informix._STRING_TYPES, type)) {
				type = type + "(" + precision + ")";
			} else if (isSpecificType(Constants4Informix._NUMERIC_TYPES, type)) {
				// A scale larger than the length is dropped, e.g. length 5 and scale 8 give "(5)";
				// otherwise both are written, as in "(10,2)".
				if (scale > precision) {
					type = type + "(" + precision + ")";
	            } else {
	            	type = type + "(" + precision + "," + scale + ")";
	            }
			}
			numtypes.append(type);
		}
        return numtypes.toString();
    }
    
    /**
     * Compares the upper-cased type against the list with case-sensitive equals, so list entries
     * must be upper-case to match; the caller still writes the type in its original case.
     */
    private static boolean isSpecificType(String[] types, String type) {
		for ( String cType : types) {
			if (cType.equals(type.toUpperCase())) {
				return true;
			}
		}
		return false;
	}
    
}
