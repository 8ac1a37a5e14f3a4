/*
 * Static helpers that turn a FlashbackTableItem's column lists into SQL text fragments: name
 * lists, variable lists, aligned column and value lists, primary key comparisons, the quoted
 * schema name, and operation codes. Most builders start with one space, append each name plus a
 * comma, then delete the last character. So columns a and b give " a,b", and an empty list gives
 * "" because the leading space is the character deleted. Only genBackupColumnsString passes names
 * through SQLKeywordUtil; the others use names as stored in the item.
 */
package com.fensalor.esb.config.flashback;

import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.flashback.FlashbackNamingHelper;
import com.fensalor.esb.base.resource.flashback.model.FlashbackTableItem;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 生成反冲相关信息的类。
 */
public class FlashbackItemInfoHelper
{
    /**
     * Holds only static methods, so the private constructor prevents instances.
     */
    private FlashbackItemInfoHelper ()
    {

    }

    /**
     * 返回备份列列名集合。
     * @param itemInfo 数据库表反冲配置信息
     *
     * @return List<String>列名集合
     */
    public static List<String> getAllBackupColNameList (FlashbackTableItem itemInfo)
    {
        // Returns a new ArrayList filled here, so callers can change it without changing the
        // item's own collection.
        List<String> allList = new ArrayList<String> ();
        for (String colName : itemInfo.getAllBackupColumns ())
        {
            allList.add (colName);
        }
        return allList;
    }

    /**
     * 返回监听操作的字符串。
     * @param itemInfo 数据库表反冲配置信息
     *
     * @return String 操作的名字集合
     */
    public static String getOperationsStr (FlashbackTableItem itemInfo)
    {
        Set<FlashbackTableItem.OperationType> operations = itemInfo.getAllListeningOperations ();
        // Starting with the empty literal '' keeps the list valid when no operation is set and
        // lets each code be added with a leading comma. INSERT plus DELETE gives " ''  ,'I'  ,'D'
        // ". The codes always come in the order I, U, D.
        String operationStr = " '' ";

        if (operations.contains (FlashbackTableItem.OperationType.INSERT))
        {
            operationStr = operationStr + " ,'I' ";
        }
        if (operations.contains (FlashbackTableItem.OperationType.UPDATE))
        {
            operationStr = operationStr + " ,'U' ";
        }
        if (operations.contains (FlashbackTableItem.OperationType.DELETE))
        {
            operationStr = operationStr + " ,'D' ";
        }
        return operationStr;
    }

    /**
     * 备份列名用逗号隔开如, id, time
     * @param itemInfo 数据库表反冲配置信息
     *
     * @return String 备份列名的字符串
     */
    public static String genBackupColumnsString (FlashbackTableItem itemInfo)
    {
        // Names are adjusted with the Oracle keyword rules whatever the actual database is. Backup
        // columns id and time give " id,time".
        StringBuilder builder = new StringBuilder (" ");

        for (String colName : itemInfo.getAllBackupColumns ())
        {
            colName = SQLKeywordUtil.getKeyword (DBType.ORACLE, colName);
            builder.append (colName).append (",");
        }

        builder.deleteCharAt (builder.length () - 1);
        return builder.toString ();
    }

    /**
     * 返回备份列对应的变量名，用逗号隔开。
     * @param itemInfo 数据库表反冲配置信息
     *
     * @return String  备份列对应的变量名
     */
    public static String genBackupColumnsVar (FlashbackTableItem itemInfo)
    {
        StringBuilder builder = new StringBuilder (" ");

        for (String colName : itemInfo.getAllBackupColumns ())
        {
            // Walks the backup columns in the same order as genBackupColumnsString, so the two
            // lists line up position by position.
            builder.append (FlashbackNamingHelper.getVarName (itemInfo, colName)).append (",");
        }

        builder.deleteCharAt (builder.length () - 1);
        return builder.toString ();
    }

    /**
     * 返回主键列和备份列加特定前缀,并用键值列表的字符串
     * @param itemInfo 数据库表反冲配置信息
     * @param valuePrefix 值的前缀
     *
     * @return StringBuilder[] 键值列表的字符串,[0]: 列名字符串，[1]: 值字符串
     */
    public static StringBuilder[] genColumnsKeyValueString (FlashbackTableItem itemInfo, String valuePrefix)
    {
        // Both builders add primary key columns first and backup columns second, in the same
        // order, so [0] and [1] match by position. For key id, backup time and prefix v_, the
        // result is " id,time" and " v_id,v_time". A column in both lists appears twice.
        StringBuilder colBuilder = new StringBuilder (" ");
        StringBuilder valBuilder = new StringBuilder (" ");

        for (String colName : itemInfo.getAllPrimaryKeyColumns ())
        {
            colBuilder.append (colName).append (",");
            valBuilder.append (valuePrefix).append (colName).append (",");
        }

        for (String colName : itemInfo.getAllBackupColumns ())
        {
            colBuilder.append (colName).append (",");
            valBuilder.append (valuePrefix).append (colName).append (",");
        }

        colBuilder.deleteCharAt (colBuilder.length () - 1);
        valBuilder.deleteCharAt (valBuilder.length () - 1);
        return new StringBuilder[] {colBuilder, valBuilder};
    }

    /**
     * 返回主键列和备份列加上指定的前缀值,并用键值列表的字符串。
     * @param itemInfo 数据库表反冲配置信息
     * @param defaultValuePrefix 默认前缀
     * @param specificColumns 指定列名集合
     * @param specificValuePrefix 指定前缀
     *
     * @return StringBuilder[] 键值列表的字符串数组, [0]: 列名字符串，[1]: 值字符串
     */
    public static StringBuilder[] genColumnsKeyValueString (FlashbackTableItem itemInfo,
        String defaultValuePrefix, Set<String> specificColumns, String specificValuePrefix)
    {
        // Same layout as the two-argument version, but each value takes specificValuePrefix when
        // its column is in specificColumns. For key id, backup time, default n_, specific o_ and
        // specificColumns {time}, the values are " n_id,o_time".
        StringBuilder colBuilder = new StringBuilder (" ");
        StringBuilder valBuilder = new StringBuilder (" ");

        for (String colName : itemInfo.getAllPrimaryKeyColumns ())
        {
            colBuilder.append (colName).append (",");
            // Membership is checked with the column name exactly as the item returns it.
            if (specificColumns.contains (colName))
            {
                valBuilder.append (specificValuePrefix).append (colName).append (",");
            }
            else
            {
                valBuilder.append (defaultValuePrefix).append (colName).append (",");
            }
        }

        for (String colName : itemInfo.getAllBackupColumns ())
        {
            colBuilder.append (colName).append (",");
            if (specificColumns.contains (colName))
            {
                valBuilder.append (specificValuePrefix).append (colName).append (",");
            }
            else
            {
                valBuilder.append (defaultValuePrefix).append (colName).append (",");
            }
        }

        colBuilder.deleteCharAt (colBuilder.length () - 1);
        valBuilder.deleteCharAt (valBuilder.length () - 1);
        return new StringBuilder[] {colBuilder, valBuilder};
    }

    /**
     * 返回主键列名。
     * @param itemInfo 数据库表反冲配置信息
     *
     * @return String 主键列名
     */
    public static String genPKColumnsString (FlashbackTableItem itemInfo)
    {
        // Key columns a and b give " a,b".
        StringBuilder builder = new StringBuilder (" ");
        for (String colName : itemInfo.getAllPrimaryKeyColumns ())
        {
            builder.append (colName).append (",");
        }
        builder.deleteCharAt (builder.length () - 1);
        return builder.toString ();
    }

    /**
     * 返回主键列比较字符串.
     * 每个主键列生成 prefix1+列名+compareOp+prefix2+列名，之间用conjunction连接。
     * @param itemInfo 数据库表反冲配置信息
     * @param prefix1 左侧前缀
     * @param prefix2 右侧前缀
     * @param compareOp 比较运算符
     * @param conjunction 连接词
     *
     * @return String 主键列比较字符串
     */
    public static String genPKColumnsCompareString (FlashbackTableItem itemInfo, String prefix1, String prefix2, String compareOp, String conjunction)
    {
        // The conjunction goes only between items, so no trailing separator needs deleting and the
        // leading space stays. Keys a and b with t., s., = and AND give " t.a=s.a AND t.b=s.b". No
        // keys gives " ".
        StringBuilder builder = new StringBuilder (" ");
        boolean isFirst = true;
        for (String colName : itemInfo.getAllPrimaryKeyColumns ())
        {
            if (isFirst)
            {
                isFirst = false;
            }
            else
            {
                builder.append (conjunction);
            }
            builder.append (prefix1).append (colName).append (compareOp).append (prefix2).append (colName);
        }

        return builder.toString ();
    }

    /**
     * 返回schema名。
     * @param itemInfo 数据库表反冲配置信息
     *
     * @return StringBuilder schema名字符串
     */
    public static StringBuilder genSchemaNameValue (FlashbackTableItem itemInfo)
    {
        String schemaName = itemInfo.getSchemaName ();
        StringBuilder builder = new StringBuilder ();
        // A null schema becomes the bare word null, and any other value is wrapped in single
        // quotes, so HR gives 'HR'.
        if (schemaName == null)
        {
            builder.append ("null");
        }
        else
        {
            builder.append ("'").append (schemaName).append ("'");
        }

        return builder;
    }

    /**
     * 生成增量表的系统编号列名。
     * @param itemInfo 数据库表反冲配置信息
     *
     * @return StringBuilder 列名
     */
    public static StringBuilder genDeltaTableColNames (FlashbackTableItem itemInfo)
    {
        // Holds only the system column looked up under the key FENSALOR_ESB_FID.
        StringBuilder builder = new StringBuilder ()
           .append (itemInfo.getSystemColumn ("FENSALOR_ESB_FID"))
           ;
        // If the lookup returns null, StringBuilder.append writes the text "null".
        return builder;
    }
}
