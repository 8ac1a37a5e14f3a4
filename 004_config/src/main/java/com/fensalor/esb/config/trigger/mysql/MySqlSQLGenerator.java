/*
 * Produces MySQL SQL text for the trigger configuration layer. DROP statements are concatenated
 * from names with an optional "schema." prefix. Existence checks are fixed, parameterized queries
 * against INFORMATION_SCHEMA or SHOW TABLES. The action sequence table is read one page at a time.
 * Trigger bodies come from a MySqlTriggerGenerator owned by each instance.
 */
package com.fensalor.esb.config.trigger.mysql;

import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.SQLGenerator;

public class MySqlSQLGenerator extends SQLGenerator {

    private ITriggerGenerator triggerGenerator = new MySqlTriggerGenerator();

    @Override
    protected ITriggerGenerator getTriggerGenerator() {
        return triggerGenerator;
    }

    /**
     * With schema "db", table "T" and index "I" the result is "DROP INDEX I ON db.T". A null or
     * empty schema leaves out the prefix.
     */
    @Override
    public String genDropIndexSQL(String schema, String tableName,
                                  String indexName){
        StringBuilder builder = new StringBuilder("DROP INDEX ");
        builder.append(indexName).append(" ON ");

        if(!StringUtil.isNullOrEmpty(schema)){
            builder.append(schema).append(".");
        }
        builder.append(tableName);

        return builder.toString();
    }

    @Override
    public String genDropTableSQL(String schema, String tableName) {

        StringBuilder builder = new StringBuilder("DROP TABLE ");
        if(!StringUtil.isNullOrEmpty(schema)){
            builder.append(schema).append(".");
        }
        builder.append(tableName);

        return builder.toString();
    }

    /**
     * Only the trigger name, optionally schema-qualified, appears in the statement; tableName is
     * not used.
     */
    @Override
    public String genDropTriggerSQL(String schemaName, String tableName,
            String triggerName) {

        StringBuilder builder = new StringBuilder();
        // DROP TRIGGER [schema_name.]trigger_name
        builder.append("DROP TRIGGER ");

        if(!StringUtil.isNullOrEmpty(schemaName)){
            builder.append(schemaName).append(".");
        }
        builder.append(triggerName);
        return builder.toString();
    }

    @Override
    public String genQueryIndexExistSQL() {
        return "SELECT INDEX_NAME FROM INFORMATION_SCHEMA.STATISTICS " +
        		"WHERE INDEX_NAME=? AND TABLE_NAME=? AND TABLE_SCHEMA=?";
    }

    @Override
    public String genQueryTableExistSQL() {
        // The single parameter is a LIKE pattern, so any "_" or "%" in a table name acts as a
        // wildcard.
        return "SHOW TABLES LIKE ?";
    }

    /**
     * The two placeholders are bound as trigger name, then trigger schema.
     */
    @Override
    public String genQueryTriggerExistSQL() {
        //information_schema.TRIGGERS表中有trigger的一些信息
        return "select * from INFORMATION_SCHEMA.TRIGGERS where trigger_name =? and trigger_schema = ?";
    }

    @Override
    public String genStartTriggerSQL(String schemaName, String tableName,
                                     String triggerName) {
        // This returns a query that does nothing, so callers can run start and stop the same way
        // for every database type. The arguments are ignored.
        return "select 1";
    }

    @Override
    public String genStopTriggerSQL(String schemaName, String tableName,
            String triggerName) {
        return "select 1";
    }

    @Override
    public String genQueryTriggersSQL() {
        // There is no WHERE clause, so the query returns triggers from every schema the connection
        // can see.
        return "select trigger_name from INFORMATION_SCHEMA.TRIGGERS ";
    }

    /**
     * With no schema, table SEQ, postnum 100 and rowNum 50, this builds "SELECT * FROM SEQ WHERE
     * FSTATUS='N' and FID>100 ORDER BY FID limit 0,50". Rows come in ascending FID order, so the
     * largest FID in one page can be passed as postnum for the next.
     */
    @Override
    public String getQueryActionSequenceTableSQL(String schema,
                                                 String seqTableName,
                                                 long postnum, int rowNum) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ");
        if(!StringUtil.isNullOrEmpty(schema))
            builder.append(schema).append(".");
        builder.append(seqTableName).append(" WHERE ")
                .append("FSTATUS").append("='")
                .append("N").append("' and ")
                .append("FID").append(">")
                .append(postnum)
                .append(" ORDER BY ").append("FID").append(" limit 0,")
                .append(rowNum);
        return builder.toString();
    }
}
