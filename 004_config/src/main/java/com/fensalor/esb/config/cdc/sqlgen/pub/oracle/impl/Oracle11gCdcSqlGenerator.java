/*
 * Builds the Oracle CDC statements whose text differs for this version and inherits every other
 * builder from OracleCdcSqlGenerator. The check queries read the ALL_CHANGE_SETS and
 * ALL_CHANGE_TABLES dictionary views. Each query carries one ? marker, which must be bound to the
 * name before execution. The change-table builder fills a PL/SQL template with seven caller values
 * after escapeLiteral has doubled their single quotes.
 */
package com.fensalor.esb.config.cdc.sqlgen.pub.oracle.impl;

/**
 * ORACLE数据库11G版本使用的SQL脚本生成器类
 * <p>Title:Oracle11gCdcSqlGenerator</p>
 * <p>Description:</p>
 */
public class Oracle11gCdcSqlGenerator extends OracleCdcSqlGenerator {
    /**
     * 对于校验变化集合是否存在的SQL，对于Oracle不同的数据库有所不同
     *
     * @return 校验的SQL语句
     */
    @Override
    public String genCheckChangeSetSQL() {
        return "SELECT SET_NAME FROM ALL_CHANGE_SETS WHERE SET_NAME = ?";
    }

    /**
     * 对于校验变化集合的捕获状态是否开始，对于Oracle不同的数据库有所不同
     *
     * @return 校验的SQL语句
     */
    @Override
    public String genCheckChangeSetEnabledSQL() {
        return "SELECT CAPTURE_ENABLED FROM ALL_CHANGE_SETS WHERE SET_NAME = ?";
    }

    /**
     * 对于校验变化表否存在的SQL，对于Oracle不同的数据库版本有所不同
     *
     * @return 校验的SQL语句
     */
    @Override
    public String genCheckChangeTableSQL() {
        return "SELECT CHANGE_TABLE_NAME FROM ALL_CHANGE_TABLES WHERE CHANGE_TABLE_NAME = ?";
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

        // The flags are written in upper case and the template adds DDL_MARKERS =>'N'. rs_id is
        // fixed to 'Y', the other column options to 'N' and options_string to an empty literal, so
        // only the seven quoted values vary between calls.
        String sql = "BEGIN\n"
                + "   DBMS_CDC_PUBLISH.CREATE_CHANGE_TABLE(\n"
                + " owner             => '%s',\n"
                + "  change_table_name => '%s',\n"
                + "   change_set_name   => '%s',\n"
                + "   source_schema     => '%s',\n"
                + "   source_table      => '%s',\n"
                + "   column_type_list  => '%s',\n"
                + "   capture_values    => '%s',\n"
                + " rs_id             => 'Y',\n"
                + "   row_id            => 'N',\n"
                + "   user_id           => 'N',\n"
                + "   timestamp         => 'N',\n"
                + "   object_id         => 'N',\n"
                + "   source_colmap     => 'N',\n"
                + "   target_colmap     => 'N',\n"
                + "   options_string    => '',\n"
                + " DDL_MARKERS =>'N'\n);\n"
                + "END;";

        // Arguments must follow the %s order: owner, change table, change set, source schema,
        // source table, column list, capture values. A null argument is written by String.format
        // as the text null inside its quotes.
        String finalSQL = String.format(sql,//
                escapeLiteral(owner), escapeLiteral(changeTableName), escapeLiteral(changeSetName), escapeLiteral(sourceSchema),//
                escapeLiteral(sourceTable), escapeLiteral(columnTypeList), escapeLiteral(captureValues));
        return finalSQL;
    }

    /**
     * For example, a table name A'B becomes A''B, which Oracle reads back as A'B inside the quoted
     * literal.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
