/*
 * Supplies the Oracle SQL text that the trigger and delta table managers run: drop, create, enable
 * and disable statements, plus data dictionary queries that test whether objects exist. The table,
 * trigger and sequence existence queries take two bind values, name then owner, which is the order
 * OracleDeltaTableManager passes them in. The index query takes only a name and looks only at the
 * current user's indexes. A schema prefix is added only when the schema is non-empty.
 */
package com.fensalor.esb.config.trigger.oracle;

import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.SQLGenerator;

public class OracleSQLGenerator extends SQLGenerator{

    /**
     * Trigger body generation is delegated to this OracleTriggerGenerator, which
     * getTriggerGenerator returns.
     */
    private ITriggerGenerator triggerGenerator = new OracleTriggerGenerator();

    public String genDropTableSQL(String schema,String tableName) {
        StringBuilder builder = new StringBuilder("DROP TABLE ");
        if(!StringUtil.isNullOrEmpty(schema))
            builder.append(schema).append(".");
        // Only the table name goes through SQLKeywordUtil; the schema is appended as given.
        builder.append(SQLKeywordUtil.getKeyword(DBType.ORACLE,tableName));
        return builder.toString();
    }

    /**
     * Oracle drops a trigger by its own name within a schema, so only the schema and trigger name
     * appear in the statement.
     */
    public String genDropTriggerSQL(String schemaName,String tableName,String triggerName) {
        StringBuilder builder = new StringBuilder("DROP TRIGGER ");
        if(!StringUtil.isNullOrEmpty(schemaName))
            builder.append(schemaName).append(".");
        builder.append(SQLKeywordUtil.getKeyword(DBType.ORACLE,triggerName));

        return builder.toString();
    }

    /**
     * Dictionary names are stored as Oracle keeps them, usually upper case, so callers must bind
     * names in that case.
     */
    public String genQueryTableExistSQL() {
        return "SELECT TABLE_NAME FROM ALL_TABLES WHERE TABLE_NAME = ? and OWNER = ? ";
    }

    public String genQueryTriggerExistSQL() {
        return "SELECT TRIGGER_NAME FROM ALL_TRIGGERS WHERE TRIGGER_NAME = ? AND OWNER = ?";
    }

    /**
     * Lists every trigger visible to the connected user, across all owners.
     */
    public String genQueryTriggersSQL() {
        return "SELECT TRIGGER_NAME FROM ALL_TRIGGERS";
    }

    public String genQuerySequenceExistSQL() {
        return "SELECT SEQUENCE_NAME FROM ALL_SEQUENCES WHERE SEQUENCE_NAME = ? AND SEQUENCE_OWNER = ?";
    }

    /**
     * CACHE 10 keeps ten values preallocated in memory, so values can skip after an instance
     * restart. NOCYCLE raises an error rather than wrapping back to 1.
     */
    public String genCreateSequenceSQL(String schema) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE SEQUENCE ");
        if(!StringUtil.isNullOrEmpty(schema))
            builder.append(schema).append(".");
        builder.append("SEQ_FENSALOR_ESB_FID")
               .append(" MINVALUE 1 NOMAXVALUE START WITH 1 INCREMENT BY 1 CACHE 10 NOCYCLE");
        return builder.toString();
    }

    protected ITriggerGenerator getTriggerGenerator() {
        return triggerGenerator;
    }

    /**
     * With schema S, table T, postnum 100 and rowNum 50, this gives SELECT * FROM (SELECT * FROM
     * S.T WHERE FSTATUS='N' and FID>100 ORDER BY FID ASC) WHERE ROWNUM <= 50. The inner ordering
     * is needed because ROWNUM is assigned before ORDER BY at the same level.
     */
    public String getQueryActionSequenceTableSQL(String schema,String seqTableName,long postnum,
                                                 int rowNum) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM (SELECT * FROM ");
        if(!StringUtil.isNullOrEmpty(schema))
            builder.append(schema).append(".");
        builder.append(seqTableName).append(" WHERE ")
                .append("FSTATUS").append("='").append("N").append("' and ")
                .append("FID").append(">")
                .append(postnum).append(" ORDER BY ")
                .append("FID").append(" ASC) WHERE ROWNUM <= ")
                .append(rowNum);
        return builder.toString();
    }

    /**
     * Oracle index names are unique within a schema, so the table name is not part of the
     * statement.
     */
    public String genDropIndexSQL(String schema,String tableName,String indexName) {
        StringBuilder builder = new StringBuilder("DROP INDEX ");
        if(!StringUtil.isNullOrEmpty(schema))
            builder.append(schema).append(".");
        builder.append(indexName);
        return builder.toString();
    }

    /**
     * Unlike the other existence queries, this one takes no owner and sees only the connected
     * user's indexes.
     */
    public String genQueryIndexExistSQL() {
        return "SELECT INDEX_NAME FROM USER_INDEXES WHERE INDEX_NAME = ?";
    }


    /**
     * Re-enables a trigger that was disabled by the statement below.
     */
    public String genStartTriggerSQL(String schemaName,String tableName,String triggerName) {
        StringBuilder builder = new StringBuilder("ALTER TRIGGER ");
        if(!StringUtil.isNullOrEmpty(schemaName))
            builder.append(schemaName).append(".");
        builder.append(SQLKeywordUtil.getKeyword(DBType.ORACLE, triggerName)).append(" ENABLE");
        return builder.toString();
    }

    public String genStopTriggerSQL(String schemaName,String tableName,String triggerName) {
        StringBuilder builder = new StringBuilder("ALTER TRIGGER ");
        if(!StringUtil.isNullOrEmpty(schemaName))
            builder.append(schemaName).append(".");
        builder.append(SQLKeywordUtil.getKeyword(DBType.ORACLE, triggerName)).append(" DISABLE");
        return builder.toString();
    }
}
