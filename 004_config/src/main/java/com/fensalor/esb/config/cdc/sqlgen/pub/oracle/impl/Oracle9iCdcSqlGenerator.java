package com.fensalor.esb.config.cdc.sqlgen.pub.oracle.impl;

import com.fensalor.esb.base.resource.cdc.model.CDCInfo;

/**
 * ORACLE数据库9i版本使用的SQL脚本生成器类
 * <p>Title: Oracle9iCdcSqlGenerator</p>
 * <p>Description:</p>
 */
public class Oracle9iCdcSqlGenerator extends OracleCdcSqlGenerator {
    /**
     * 添加原表中的捕获日志SQL，此方法中，在源表中设定的捕获字段才会被捕获到
     * 此方法对于不同数据库版本是不同的
     *
     * @param sourceSchema 原表所在的用户
     * @param sourceTable  原表名称
     * @return 添加原表中的捕获日志SQL
     */
    @Override
    public String genAddSourceTableSupLogSQL(String sourceSchema, String sourceTable) {
        //9i不支持
        return null;
    }

    /**
     * 执行日志捕获表的初始化工作，旨在注册源表上的哪些数据库完整变化必须记录
     * 此方法对于不同数据库版本是不同的
     *
     * @param sourceSchema 原表所在的用户
     * @param sourceTable  原表名称
     * @return 执行日志捕获表的初始化SQL
     */
    @Override
    public String genPrepareTableInstantiationSQL(String sourceSchema, String sourceTable) {
        //9i不支持
        return null;
    }

    /**
     * 移去原表中的捕获日志SQL，此方法中，在源表中设定的捕获字段才会被撤销
     * 此方法对于不同数据库版本是不同的
     *
     * @param sourceSchema 原表所在的用户
     * @param sourceTable  原表名称
     * @return 添加原表中的捕获日志SQL
     */
    @Override
    public String genDropSourceTableSupLogSQL(String sourceSchema, String sourceTable) {
        //9i不支持
        return null;
    }

    /**
     * 执行日志捕获表的终止初始化工作，目的在于撤销对原表的完全变化捕获
     *
     * @param sourceSchema 原表所在的用户
     * @param sourceTable  原表名称
     * @return 执行日志捕获表的终止初始化SQL
     */
    @Override
    public String genAbortTableInstantiationSQL(String sourceSchema, String sourceTable) {
        //9i不支持
        return null;
    }

    /**
     * 对于校验变化集合是否存在的SQL，对于Oracle不同的数据库有所不同
     *
     * @return 校验的SQL语句
     */
    @Override
    public String genCheckChangeSetSQL() {
        return "SELECT SET_NAME FROM CHANGE_SETS WHERE SET_NAME = ?";
    }

    /**
     * 对于校验变化集合的捕获状态是否开始，对于Oracle不同的数据库有所不同
     *
     * @return 校验的SQL语句
     */
    @Override
    public String genCheckChangeSetEnabledSQL() {
        //Oracle 9i没有该操作
        return null;
    }

    /**
     * 创建变化集合的语句
     *
     * @param changeSetName 变化集合名称
     * @param mode          CDC模式
     * @param desc          CDC描述
     * @return 创建变化集合的语句
     */
    @Override
    public String genCreateChangeSetSQL(String changeSetName, CDCInfo.CDC_MODE mode, String desc) {
        //Oracle 9i没有该操作
        return null;

    }

    /**
     * 启用变化集合的语句
     *
     * @param changeSetName 变化集合名称
     * @param mode          CDC模式
     * @return 启用变化集合的语句
     */
    @Override
    public String genEnableChangeSetSQL(String changeSetName, CDCInfo.CDC_MODE mode) {
        //Oracle 9i没有该操作
        return null;
    }

    /**
     * 删除变化集合的语句
     *
     * @param changeSetName 变化集合名称
     * @return 删除变化集合的语句
     */
    @Override
    public String genDropChangeSetSQL(String changeSetName) {
        //Oracle 9i没有该操作
        return null;
    }

    /**
     * 对于校验变化表否存在的SQL，对于Oracle不同的数据库版本有所不同
     *
     * @return 校验的SQL语句
     */
    @Override
    public String genCheckChangeTableSQL() {
        return "SELECT CHANGE_TABLE_NAME FROM CHANGE_TABLES WHERE CHANGE_TABLE_NAME = ?";
    }

    /**
     * 创建变化表的SQL，对于Oracle不同的数据库版本有所不同
     *
     * @param owner           CDC表拥有者
     * @param changeTableName CDC表名称
     * @param changeSetName   变化集合
     * @param sourceSchema    原表schema,一般为用户名
     * @param sourceTable     原表
     * @param columnTypeList  字段名称字符串列表
     * @param captureValues   捕获模式
     * @return 创建变化表字符串
     */
    @Override
    public String genCreateChangeTableSQL(String owner, //
                                          String changeTableName, //
                                          String changeSetName, //
                                          String sourceSchema, //
                                          String sourceTable, //
                                          String columnTypeList,//
                                          String captureValues) {

        String sql = "BEGIN \n" +
            "        DBMS_LOGMNR_CDC_PUBLISH.CREATE_CHANGE_TABLE (\n"
            + "       owner => '%s',\n"
            + "            change_table_name => '%s',\n"
            + "            change_set_name => 'SYNC_SET' ,\n"
            + "            source_schema => '%s',\n"
            + "            source_table => '%s',\n"
            + "            column_type_list =>'%s',\n"
            + "            capture_values => '%s',\n"
            + "            rs_id => 'y', \n"
            + "       row_id => 'n', \n"
            + "            user_id => 'n', \n"
            + "           timestamp => 'n', \n"
            + "           object_id => 'n', \n"
            + "          source_colmap => 'y', \n"
            + "            target_colmap => 'y',\n"
            + "            options_string => null);\n"
            + "END;";

        String finalSQL = String.format(sql,//
            escapeLiteral(owner), escapeLiteral(changeTableName), escapeLiteral(sourceSchema),//
            escapeLiteral(sourceTable), escapeLiteral(columnTypeList), escapeLiteral(captureValues));

        return finalSQL;
    }

    /**
     * 删除变化表的语句
     *
     * @param owner           CDC表拥有者
     * @param changeTableName 变化表名称
     * @return 删除变化表的语句
     */
    @Override
    public String genDropChangeTableSQL(String owner, String changeTableName) {
        String sql =
            "BEGIN \n" + "        DBMS_LOGMNR_CDC_PUBLISH.DROP_CHANGE_TABLE (\n"
                + "            owner  =>'%s',\n" + "         change_table_name  =>'%s',\n"
                + "            force_flag         =>'Y');\nEND;";
        String finalSQL = String.format(sql, escapeLiteral(owner), escapeLiteral(changeTableName));
        return finalSQL;
    }

    /**
     * 检验订阅是否存在的语句
     *
     * @return 检验订阅否存在的语句
     */
    @Override
    public String genCheckSubscriptionSQL() {
        return "SELECT HANDLE FROM ALL_SUBSCRIPTIONS WHERE HANDLE= ?";
    }

    /**
     * 创建订阅的语句
     *
     * @param changeSetName 变化集合名称
     * @param desc          订阅描述
     * @param subName       订阅的名称
     * @return 创建订阅的语句
     */
    @Override
    public String genCreateSubscriptionSQL(String changeSetName, String desc, String subName) {
        //Oracle 9i没有该操作
        return null;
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
    @Override
    public String genSubscribeTableSQL(String subName, String sourceSchema, String sourceTable, String columnList,
                                       String subscriberView) {
        //Oracle 9i没有该操作
        return null;
    }

    /**
     * 激活订阅的语句
     *
     * @param subName 订阅的名称
     * @return 激活订阅的语句
     */
    @Override
    public String genActivateSubscriptionSQL(String subName) {
        //Oracle 9i没有该操作
        return null;
    }

    /**
     * 扩张Watermark窗口的语句
     *
     * @param subName 订阅的名称
     * @return 扩张Watermark窗口的语句
     */
    @Override
    public String genExtendWindowSQL(String subName) {
        //Oracle 9i没有该操作
        return null;
    }

    /**
     * 删除订阅的语句
     *
     * @param subName 订阅的名称
     * @return 删除订阅的语句
     */
    @Override
    public String genDropSubscriptionSQL(String subName) {
        //9i没有该操作
        return null;
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
