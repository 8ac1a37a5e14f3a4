/*
 * Builds default Oracle change-data-capture statements as strings: supplemental logging DDL,
 * PL/SQL blocks calling DBMS_CAPTURE_ADM, DBMS_CDC_PUBLISH and DBMS_CDC_SUBSCRIBE, and plain
 * queries on the dictionary and on a change table. Each builder fills a fixed template with
 * String.format. Values that go inside quoted literals pass through escapeLiteral; values that go
 * in as identifiers or raw SQL fragments are inserted unchanged. The class holds no state, so its
 * methods can be called in any order; version subclasses override the builders whose text differs
 * and inherit the rest.
 */
package com.fensalor.esb.config.cdc.sqlgen.pub.oracle.impl;

import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.config.cdc.sqlgen.pub.oracle.IOracleCdcSqlGenerator;

/**
 * ORACLE数据库使用的SQL脚本生成器
 * <p>Title: OracleCdcSqlGenerator</p>
 * <p>Description: 提供获取默认的CDC SQL脚本方式
 *                 需要获取特定版本的SQL脚本应使用特定的子类</p>
 */
public abstract class OracleCdcSqlGenerator implements IOracleCdcSqlGenerator{
    /**
     * 添加原表中的捕获日志SQL，此方法中，在源表中设定的捕获字段才会被捕获到
     * 此方法对于不同数据库版本是不同的
     *
     * @param sourceSchema 原表所在的用户
     * @param sourceTable  原表名称
     * @return 添加原表中的捕获日志SQL
     */
    public String genAddSourceTableSupLogSQL(String sourceSchema, String sourceTable) {
        // Schema and table are placed unquoted and unescaped as identifiers, so they must already
        // be valid names. For example, APP and ORDERS give ALTER TABLE APP.ORDERS ADD SUPPLEMENTAL
        // LOG DATA (ALL) COLUMNS.
        String sql = "ALTER TABLE %s.%s ADD SUPPLEMENTAL LOG DATA "
                + "(ALL) COLUMNS";
        String finalSQL = String.format(sql, sourceSchema, sourceTable);
        return finalSQL;
    }

    /**
     * 执行日志捕获表的初始化工作，旨在于注册源表上的哪些数据库完整变化必须记录
     * 此方法对于不同数据库版本是不同的
     *
     * @param sourceSchema 原表所在的用户
     * @param sourceTable  原表名称
     * @return 执行日志捕获表的初始化SQL
     */
    public String genPrepareTableInstantiationSQL(String sourceSchema, String sourceTable) {
        // Schema and table are joined into one quoted literal. APP and ORDERS produce BEGIN
        // DBMS_CAPTURE_ADM.PREPARE_TABLE_INSTANTIATION(TABLE_NAME =>'APP.ORDERS');END;
        String sql = "BEGIN  "
                + "DBMS_CAPTURE_ADM.PREPARE_TABLE_INSTANTIATION"//
                + "(" + "TABLE_NAME =>'%s.%s'" + ")" + ";";
        sql += "END;";
        return String.format(sql, escapeLiteral(sourceSchema), escapeLiteral(sourceTable));
    }

    /**
     * 移去原表中的捕获日志SQL，此方法中，在源表中设定的捕获字段才会被撤销
     * 此方法对于不同数据库版本是不同的
     *
     * @param sourceSchema 原表所在的用户
     * @param sourceTable  原表名称
     * @return 添加原表中的捕获日志SQL
     */
    public String genDropSourceTableSupLogSQL(String sourceSchema, String sourceTable) {
        // Same unescaped identifiers as the add statement, with DROP in place of ADD.
        String sql = "ALTER TABLE %s.%s DROP SUPPLEMENTAL LOG DATA "
                + "(ALL) COLUMNS";
        String finalSQL = String.format(sql, sourceSchema, sourceTable);
        return finalSQL;
    }

    /**
     * 执行日志捕获表的终止初始化工作，目的在于撤销对原表的完全变化捕获
     *
     * @param sourceSchema 原表所在的用户
     * @param sourceTable  原表名称
     * @return 执行日志捕获表的终止初始化SQL
     */
    public String genAbortTableInstantiationSQL(String sourceSchema, String sourceTable) {
        // Same template shape as the prepare statement, calling ABORT_TABLE_INSTANTIATION on the
        // same schema.table literal.
        String sql = "BEGIN  "
                + "DBMS_CAPTURE_ADM.ABORT_TABLE_INSTANTIATION"//
                + "(" + "TABLE_NAME =>'%s.%s'" + ")" + ";";
        sql += "END;";
        return String.format(sql, escapeLiteral(sourceSchema), escapeLiteral(sourceTable));
    }

    /**
     * 创建变化集合的语句
     *
     * @param cdcName 变化集合名称
     * @param mode    CDC模式
     * @param decs    CDC描述
     * @return 创建变化集合的语句
     */
    public String genCreateChangeSetSQL(String cdcName, CDCInfo.CDC_MODE mode, String decs) {
        String sql = "BEGIN\n"
                + "    DBMS_CDC_PUBLISH.CREATE_CHANGE_SET(\n"
                + "    change_set_name    => '%s',\n"
                + "    change_source_name => '%s',\n"
                + "  description        => '%s'   );\nEND;";
        // The change source name comes from mode.getName(), so a null mode throws
        // NullPointerException here.
        String sqlFinal = String.format(sql, escapeLiteral(cdcName), escapeLiteral(mode.getName()), escapeLiteral(decs));
        return sqlFinal;
    }

    /**
     * 启用变化集合的语句
     *
     * @param changeSetName 变化集合名称
     * @param mode          CDC模式
     * @return 启用变化集合的语句
     */
    public String genEnableChangeSetSQL(String changeSetName, CDCInfo.CDC_MODE mode) {
        //同步模式下，不应该发起该操作
        if (CDCInfo.CDC_MODE.ORACLE_SYNC_MODE.equals(mode)) {
            // Sync mode gets no statement, and a null result means there is nothing to run.
            // Because the constant sits on the left of equals, a null mode does not throw and
            // falls through to the ALTER statement.
            return null;
        }
        String sql = "BEGIN\n"
                + "  DBMS_CDC_PUBLISH.ALTER_CHANGE_SET(\n"
                + "     change_set_name         =>'%s',\n"
                + "       enable_capture          =>'%s' \n  "
                + ");\nEND;";
        // %s writes the Character 'Y' as Y, so any statement built here switches capture on; it
        // never disables it.
        String finalSQL = String.format(sql, escapeLiteral(changeSetName), Character.valueOf('Y'));
        return finalSQL;
    }

    /**
     * 删除变化集合的语句
     *
     * @param changeSetName 变化集合名称
     * @return 删除变化集合的语句
     */
    public String genDropChangeSetSQL(String changeSetName) {
        String sql = "BEGIN\n"
                + "   DBMS_CDC_PUBLISH.DROP_CHANGE_SET(\n"
                + "     change_set_name     =>'%s');\nEND;";
        String finalSQL = String.format(sql, escapeLiteral(changeSetName));
        return finalSQL;
    }

    /**
     * 删除变化表的语句
     *
     * @param owner           CDC表拥有者
     * @param changeTableName 变化表名称
     * @return 删除变化表的语句
     */
    public String genDropChangeTableSQL(String owner, String changeTableName) {
        // force_flag is fixed to 'Y' in the template, so the caller cannot choose it.
        String sql = "BEGIN\n"
                + "    DBMS_CDC_PUBLISH.DROP_CHANGE_TABLE(\n"
                + "     owner              =>'%s',\n"
                + "     change_table_name  =>'%s',\n"
                + "     force_flag         =>'Y');\nEND;";
        String finalSQL = String.format(sql, escapeLiteral(owner), escapeLiteral(changeTableName));
        return finalSQL;
    }

    /**
     * 检验订阅是否存在的语句
     *
     * @return 检验订阅否存在的语句
     */
    public String genCheckSubscriptionSQL() {
        // The single ? marker is bound to the subscription name; a returned row means a
        // subscription with that name exists.
        return "SELECT SUBSCRIPTION_NAME FROM ALL_SUBSCRIPTIONS WHERE SUBSCRIPTION_NAME = ?";
    }

    /**
     * 创建订阅的语句
     *
     * @param changeSetName 变化集合名称
     * @param desc          订阅描述
     * @param subName       订阅的名称
     * @return 创建订阅的语句
     */
    public String genCreateSubscriptionSQL(String changeSetName, String desc, String subName) {
        String sql =
            "BEGIN\n" + "    DBMS_CDC_SUBSCRIBE.CREATE_SUBSCRIPTION(\n" + "    change_set_name   => '%s',\n"
                + "    description       => '%s',\n" + "    subscription_name => '%s');\nEND;";
        String finalSQL = String.format(sql, escapeLiteral(changeSetName), escapeLiteral(desc), escapeLiteral(subName));
        return finalSQL;
    }

    /**
     * 订阅指定表的语句
     *
     * @param subName        订阅的名称
     * @param sourceSchema   原表的schema
     * @param sourceTable    原表名称
     * @param columnList     字段列表
     * @param subscriberView 原表对应的视图
     * @return 订阅指定表的语句
     */
    public String genSubscribeTableSQL(String subName, String sourceSchema, String sourceTable, String columnList,
                                       String subscriberView) {
        // column_list is escaped as one literal, so a list such as ID,NAME is passed as the single
        // string 'ID,NAME'.
        String sql = "BEGIN\n" + "    DBMS_CDC_SUBSCRIBE.SUBSCRIBE(\n" + "    subscription_name => '%s'," //订阅名称
            + "    source_schema     => '%s',\n"//原表schema，一般为用户名
            + "    source_table      => '%s',\n"//需要订阅的表名
            + "    column_list       => '%s',\n"//需要订阅的字段名称，语法同select，例如字段为‘*’号或者col1,col2，字符串形式
            + "    subscriber_view   => '%s');\nEND;";//订阅后的视图名称
        String finalSQL = String.format(sql, escapeLiteral(subName), escapeLiteral(sourceSchema), escapeLiteral(sourceTable),
            escapeLiteral(columnList), escapeLiteral(subscriberView));
        return finalSQL;
    }

    /**
     * 激活订阅的语句
     *
     * @param subName 订阅的名称
     * @return 激活订阅的语句
     */
    public String genActivateSubscriptionSQL(String subName) {
        // Only the subscription name varies; it is escaped like every other quoted value.
        String sql = "BEGIN\n" + "    DBMS_CDC_SUBSCRIBE.ACTIVATE_SUBSCRIPTION(\n" + "    subscription_name => '%s');\nEND;";
        String finalSQL = String.format(sql, escapeLiteral(subName));
        return finalSQL;
    }

    /**
     * 扩张Watermark窗口的语句
     *
     * @param subName 订阅的名称
     * @return 扩张Watermark窗口的语句
     */
    public String genExtendWindowSQL(String subName) {
        // Each call yields a separate PL/SQL block for the named subscription.
        String sql = "BEGIN\n" + "    DBMS_CDC_SUBSCRIBE.EXTEND_WINDOW(\n" + "    subscription_name => '%s');\nEND;";
        String finalSQL = String.format(sql, escapeLiteral(subName));
        return finalSQL;
    }

    /**
     * 删除订阅的语句
     *
     * @param subName 订阅的名称
     * @return 删除订阅的语句
     */
    public String genDropSubscriptionSQL(String subName) {
        String sql = "BEGIN\n" + "    DBMS_CDC_SUBSCRIBE.DROP_SUBSCRIPTION(\n" + "    subscription_name => '%s');\nEND;";
        String finalSQL = String.format(sql, escapeLiteral(subName));
        return finalSQL;
    }

    /**
     * 获取原表字段信息语句
     *
     * @param colNames 字段列表以逗号隔开，每个字段加单引号，最后需要插入在这个语句的IN条件后
     * @return 获取原表字段信息语句
     */
    public String genGetTableColumnsSQL(String colNames) {
        // colNames goes into IN(%s) raw, without escaping, so the caller must quote each name and
        // separate them with commas: 'ID','NAME' gives IN('ID','NAME'). The two ? markers are
        // bound in order, table name first and then owner.
        String sql = "SELECT COLUMN_NAME, DATA_TYPE,DATA_LENGTH,CHAR_LENGTH, DATA_PRECISION, DATA_SCALE FROM all_tab_columns WHERE TABLE_NAME = ? AND OWNER = ? AND COLUMN_NAME IN(%s)";
        String sqlFinal = String.format(sql, colNames);
        return sqlFinal;
    }

    /**
     * 获取当前CHANGE TABLE中最大的CSCN和RSID的语句
     *
     * @param changeTableName 变化表的名称
     * @return 获取当前CHANGE TABLE中最大的CSCN和RSID的语句
     */
    public String genGetMaxCscnAndRsidSQL(String changeTableName) {
        // The sort runs in the inner query because Oracle assigns ROWNUM before ORDER BY at the
        // same level. ROWNUM <= 1 in the outer query therefore keeps the row with the highest
        // cscn$, with the highest rsid$ breaking ties. The table name is inserted unescaped, and
        // an empty change table returns no row.
        String sql = "SELECT ROWNUM, A.* FROM (SELECT * FROM %s ORDER BY cscn$ DESC, rsid$ DESC) A WHERE ROWNUM <= 1";
        String sqlFinal = String.format(sql, changeTableName);
        return sqlFinal;
    }

    /**
     * Doubles single quotes so the value stays inside its literal. A null value is returned as
     * null, which String.format then writes as the text null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
