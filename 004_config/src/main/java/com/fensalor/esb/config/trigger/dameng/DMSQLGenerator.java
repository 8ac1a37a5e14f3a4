/*
 * Builds the DM-specific SQL text used to manage triggers: drop, enable and disable statements,
 * catalog lookups in the sysdba system tables, and the paged read of the action sequence table. It
 * also hands a DMTriggerGenerator to the base class through getTriggerGenerator.
 */
package com.fensalor.esb.config.trigger.dameng;

import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.SQLGenerator;

public class DMSQLGenerator extends SQLGenerator {

    /**
     * Created once for each generator and returned on every call.
     */
    private ITriggerGenerator triggerGenerator = new DMTriggerGenerator();

    @Override
    protected ITriggerGenerator getTriggerGenerator() {
        return triggerGenerator;
    }

    @Override
    public String genDropIndexSQL(String schema, String tableName,
        String indexName) {
        // DM drops an index by schema and index name only, so tableName is not used.
        return "drop index " + schema + "." + indexName;
    }

    @Override
    public String genDropTableSQL(String schema, String tableName) {
        StringBuilder builder = new StringBuilder();

        builder.append("drop table ");

        // The schema prefix is added only when one is given; otherwise the table name stands
        // alone.
        if (!StringUtil.isNullOrEmpty(schema)) {
            builder.append(schema).append(".");
        }

        builder.append(tableName);

        return builder.toString();
    }

    @Override
    public String genDropTriggerSQL(String schemaName, String tableName,
        String triggerName) {
        return "drop trigger " + schemaName + "." + triggerName;
    }

    @Override
    public String genQueryIndexExistSQL() {
        // Matches by index name alone, with no schema condition.
        return "select name from sysdba.sysindexes where name = ?";
    }

    @Override
    public String genQueryTableExistSQL() {
        // DM中sysobjects 中不存在这个视图，所以用systables?
        return
            "select * from sysdba.systables where name = ? and SCHID = (SELECT SCHID FROM sysdba.SYSSCHEMAS WHERE NAME = ? )";
    }

    @Override
    public String genQueryTriggerExistSQL() {
        //不存在这个视图，所以用systriggers
        return "select name from sysdba.systriggers where name = ?";
    }

    @Override
    public String genQueryTriggersSQL() {
        //TODO : dm需要正确的sql
        return "select name from sysdba.systriggers";
    }

    @Override
    public String genStartTriggerSQL(String schemaName, String tableName,
        String triggerName) {
        return "alter trigger " + schemaName + "." + triggerName + " enable";
    }

    @Override
    public String genStopTriggerSQL(String schemaName, String tableName,
        String triggerName) {
        return "alter trigger " + schemaName + "." + triggerName + " disable";
    }

    @Override
    public String getQueryActionSequenceTableSQL(String schema, String seqTableName, long postnum, int rowNum) {
        StringBuilder builder = new StringBuilder();

        // A rowNum of 0 means no row limit. For example, schema S, table T, postnum 100 and rowNum
        // 50 give "select top 50 * from S.T where FSTATUS='N' and FID>100 ORDER BY FID ASC".
        if (rowNum == 0) {
            builder.append("select * from ");
        } else {
            builder.append("select top " + rowNum + " * from ");
        }

        if (!StringUtil.isNullOrEmpty(schema)) {
            builder.append(schema).append(".");
        }

        builder.append(seqTableName)
            .append(" where ")
            .append("FSTATUS").append("='")
            .append("N").append("' and ")
            .append("FID").append(">").append(postnum)
            .append(" ORDER BY ")
            .append("FID")
            .append(" ASC");

        return builder.toString();
    }

}
