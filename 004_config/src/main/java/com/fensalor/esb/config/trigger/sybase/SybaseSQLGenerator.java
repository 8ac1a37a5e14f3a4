/*
 * Supplies the Sybase SQL text the trigger setup runs. It covers drop statements, existence
 * queries against sysobjects and sysindexes, and enabling or disabling a trigger through ALTER
 * TABLE. It also builds a row-limited read of the action sequence table. Trigger bodies come from
 * the SybaseTriggerGenerator that getTriggerGenerator returns.
 */
package com.fensalor.esb.config.trigger.sybase;

import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.SQLGenerator;

public class SybaseSQLGenerator extends SQLGenerator {

    /**
     * One trigger generator per instance, returned on every call.
     */
    private ITriggerGenerator triggerGenerator = new SybaseTriggerGenerator();

    @Override
    protected ITriggerGenerator getTriggerGenerator() {
        return this.triggerGenerator;
    }

    @Override
    public String genDropIndexSQL(String schema, String tableName, String indexName) {
        // Sybase names an index through its table. Example: schema dbo, table ORDERS_D and index
        // IDX1 give "DROP INDEX dbo.ORDERS_D.IDX1"; without a schema the result is "DROP INDEX
        // ORDERS_D.IDX1".
        StringBuilder builder = new StringBuilder("DROP INDEX ");
        if (!StringUtil.isNullOrEmpty(schema)) {
            builder.append(schema).append(".");
        }
        builder.append(tableName).append(".");
        builder.append(indexName);
        return builder.toString();
    }

    @Override
    public String genDropTableSQL(String schema, String tableName) {
        StringBuilder builder = new StringBuilder("DROP TABLE ");
        if (!StringUtil.isNullOrEmpty(schema)) {
            builder.append(schema).append(".");
        }
        builder.append(tableName);
        return builder.toString();
    }

    @Override
    public String genDropTriggerSQL(String schemaName, String tableName,
            String triggerName) {
        // Schema and table are ignored; the trigger is dropped by its name alone.
        return "drop trigger " + triggerName;
    }

    @Override
    public String genQueryIndexExistSQL() {
        // Each existence query binds the object name to its one ? parameter. This one matches
        // index names over all tables.
        return "select id from sysindexes where name = ? ";
    }

    @Override
    public String genQueryTableExistSQL() {
        // Type 'U' limits the match to user tables; the trigger queries below use 'TR'.
        return "select id from sysobjects where name = ? and type = 'U'";
    }

    @Override
    public String genQueryTriggerExistSQL() {
        return "select id from sysobjects where name = ? and  type = 'TR'";
    }

    @Override
    public String genQueryTriggersSQL() {
        return "select name from sysobjects where type = 'TR'";
    }

    @Override
    public String genStartTriggerSQL(String schemaName, String tableName,
            String triggerName) {
        StringBuilder builder = new StringBuilder();
        builder.append("alter table ");
        if (!StringUtil.isNullOrEmpty(schemaName)) {
            builder.append(schemaName).append(".");
        }
        builder.append(tableName).append(" enable trigger ").append(triggerName);
        return builder.toString();
    }

    @Override
    public String genStopTriggerSQL(String schemaName, String tableName,
            String triggerName) {
        StringBuilder builder = new StringBuilder();
        builder.append("alter table ");
        if (!StringUtil.isNullOrEmpty(schemaName)) {
            builder.append(schemaName).append(".");
        }
        builder.append(tableName).append(" disable trigger ").append(triggerName);
        return builder.toString();
    }

    @Override
    public String getQueryActionSequenceTableSQL(String schema, String seqTableName, long postnum,
            int rowNum) {
        StringBuilder builder = new StringBuilder();
        // set rowcount caps the next select at rowNum rows, and the trailing set rowcount 0 lifts
        // the cap again. Example: dbo, SEQ, postnum 100 and rowNum 50 give "set rowcount 50 select
        // * from dbo.SEQ where FSTATUS='N' and FID>100 order by FID set rowcount 0". Rows come in
        // ascending FID, so the last row has the largest FID above postnum.
        builder.append("set rowcount ").append(rowNum);
        builder.append(" select");
        builder.append(" * from ");
        if (!StringUtil.isNullOrEmpty(schema)) {
            builder.append(schema).append(".");
        }
        builder.append(seqTableName);
        builder.append(" where ").append("FSTATUS").append("='").append("N")
                .append("' and ");
        builder.append("FID").append(">").append(postnum);
        builder.append(" order by ").append("FID");
        builder.append(" set rowcount 0");
        return builder.toString();
    }
}
