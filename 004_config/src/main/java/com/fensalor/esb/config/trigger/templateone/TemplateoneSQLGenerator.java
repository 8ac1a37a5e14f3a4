/*
 * Supplies SQL text for trigger setup by filling templates that LoadTemplateSqlConfig loads for
 * one database type. initGenerator must run first: it loads the SQLGeneratorBean and creates and
 * initialises a TemplateoneTriggerGenerator, and until then any method that reads the templates
 * throws NullPointerException. The existence queries are returned raw for callers to bind, while
 * the create, drop, start and stop methods replace #schema, #tableName and similar placeholders.
 * genTriggerCreateSQL hands procedure and trigger creation work to the trigger generator and
 * stores the results on each trigger item.
 */
package com.fensalor.esb.config.trigger.templateone;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.model.SQLGeneratorBean;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.SQLGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Help class to generate sql statements in the proper syntax, depending on the
 * underlying database.
 *
 */
public class TemplateoneSQLGenerator extends SQLGenerator {
    /**
     * Holds every SQL template for the current database type, set only by initGenerator.
     */
    private SQLGeneratorBean sqls;
    /**
     * Builds procedure and trigger creation SQL for genTriggerCreateSQL, and is returned by
     * getTriggerGenerator.
     */
    private TemplateoneTriggerGenerator testtriggergenerator;

    @Override
    public void initGenerator(String dbtype) {
        sqls = LoadTemplateSqlConfig.getSQLGenerator(dbtype);
        testtriggergenerator = new TemplateoneTriggerGenerator(dbtype);
        testtriggergenerator.initTriggerGenerator();
    }

    @Override
    protected ITriggerGenerator getTriggerGenerator() {
        return testtriggergenerator;
    }

    /**
     * Schema, table and index names are inserted literally, so "$" and "\" in them are kept as is.
     */
    @Override
    public String genDropIndexSQL(String schema, String tableName, String indexName) {
        String dropindexsql = sqls.getDropIndexSql();
        dropindexsql = dropindexsql.replace("#schema", schema);
        dropindexsql = dropindexsql.replace("#indexName", indexName);
        dropindexsql = dropindexsql.replace("#tableName", tableName);
        return dropindexsql;
    }

    @Override
    public String genDropTableSQL(String schema, String tableName) {
        String droptablesql = sqls.getDropTableSql();
        droptablesql = droptablesql.replace("#schema", schema);
        droptablesql = droptablesql.replace("#tableName", tableName);
        return droptablesql;
    }

    @Override
    public String genDropTriggerSQL(String schemaName, String tableName, String triggerName) {
        String droptriggersql = sqls.getDropTriggerSql();
        droptriggersql = droptriggersql.replace("#tableName", tableName);
        droptriggersql = droptriggersql.replace("#schema", schemaName);
        droptriggersql = droptriggersql.replace("#triggerName", triggerName);
        return droptriggersql;
    }

    public String genQueryIndexExistSQL() {
        return sqls.getQueryIndexExistSql();
    }

    public String genQueryTableExistSQL() {
        return sqls.getQueryTableExistSql();
    }

    public String genQueryTriggerExistSQL() {
        return sqls.getQueryTriggerExistSql();
    }

    public String genQueryTriggersSQL() {
        return sqls.getQueryTriggersSql();
    }

    public String genStartTriggerSQL(String schemaName, String tableName, String triggerName) {
        String starttriggersql = sqls.getStartTriggerSql();
        starttriggersql = starttriggersql.replace("#tableName", tableName);
        starttriggersql = starttriggersql.replace("#schema", schemaName);
        starttriggersql = starttriggersql.replace("#triggerName", triggerName);

        return starttriggersql;

    }

    public String genStopTriggerSQL(String schemaName, String tableName, String triggerName) {
        String stoptriggersql = sqls.getStopTriggerSql();
        stoptriggersql = stoptriggersql.replace("#tableName", tableName);
        stoptriggersql = stoptriggersql.replace("#schema", schemaName);
        stoptriggersql = stoptriggersql.replace("#triggerName", triggerName);
        return stoptriggersql;
    }

    /**
     * Fills #tableName and #schema, then #postnum with the decimal value of postnum. When rowNum
     * is positive, #num takes its value, so 100 gives "100". Otherwise #num becomes a single
     * space.
     */
    public String getQueryActionSequenceTableSQL(String schema, String seqTableName, long postnum, int rowNum) {
        String actionsequencetablesql = sqls.getQueryActionSequence();
        actionsequencetablesql = actionsequencetablesql.replace("#tableName", seqTableName);
        actionsequencetablesql = actionsequencetablesql.replace("#schema", schema);
        actionsequencetablesql = actionsequencetablesql.replaceAll("#postnum", String.valueOf(postnum));
        if (rowNum > 0) {
            actionsequencetablesql = actionsequencetablesql.replaceAll("#num", String.valueOf(rowNum));
        } else {
            actionsequencetablesql = actionsequencetablesql.replaceAll("#num", " ");
        }
        return actionsequencetablesql;
    }

    public List<TriggerItemInfo> genTriggerCreateSQL(TriggerInfo info) throws ESBException {

        for (TriggerItemInfo item : info.getAllTriggerItems()) {
            TriggerNamingHelper.getDeleteTriggerName(item);
            TriggerNamingHelper.getInsertTriggerName(item);
            TriggerNamingHelper.getUpdateTriggerName(item);

            // For each operation the item listens to (insert, update or delete), both the
            // procedure SQL and the trigger SQL are generated against the action sequence table.
            // Setters for operations it does not listen to are not called.
            Set<TriggerItemInfo.OperationType> set = item.getAllListeningOperations();
            if (set.contains(TriggerItemInfo.OperationType.INSERT)) {
                item.setSql4CreateInsertProcedure(testtriggergenerator.genInsertProcedureCreationSQL(info.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(info), item));
                item.setSql4CreateInsertTrigger(testtriggergenerator.genInsertTriggerCreationSQL(info.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(info), item));
            }
            if (set.contains(TriggerItemInfo.OperationType.UPDATE)) {
                item.setSql4CreateUpdateProcedure(testtriggergenerator.genUpdateProcedureCreationSQL(info.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(info), item));
                item.setSql4CreateUpdateTrigger(testtriggergenerator.genUpdateTriggerCreationSQL(info.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(info), item));
            }
            if (set.contains(TriggerItemInfo.OperationType.DELETE)) {
                item.setSql4CreateDeleteProcedure(testtriggergenerator.genDeleteProcedureCreationSQL(info.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(info), item));
                item.setSql4CreateDeleteTrigger(testtriggergenerator.genDeleteTriggerCreationSQL(info.getActionSeqTableSchema(), TriggerNamingHelper.getActionSequenceTableName(info), item));
            }
        }
        // Returns an unmodifiable copy of the item list, so later changes to the trigger's list do
        // not show through. The items themselves are shared and carry the SQL set above.
        return Collections.unmodifiableList(new ArrayList<TriggerItemInfo>(info.getAllTriggerItems()));
    }

    public String genQueryProcedureExistSQL() {
        return sqls.getQueryProcedureExistSql();
    }

    public String genQuerySequenceExistSQL() {
        return sqls.getQuerySequenceExistSql();
    }

    @Override
    public String genCreateSequenceSQL(String schema) {
        String sequencesql = sqls.getCreateSequenceSql();
        // The sequence name is fixed, and it matches the name that TemplateoneDeltaTableManager
        // binds when checking whether the sequence exists.
        sequencesql = sequencesql.replace("#schema", schema).replace("#sequenceName", "SEQ_FENSALOR_ESB_FID");
        return sequencesql;
    }

    @Override
    public String genCreateActionsequencetableSQL() {
        // Returned with its #schema and #tableName placeholders unfilled;
        // TemplateoneDeltaTableManager replaces them before running it.
        return sqls.getCreateActionSequenceTableSql();
    }

    @Override
    public String genCreateDeltatableSQL() {
        // Returned raw; a null or empty template makes TemplateoneDeltaTableManager fall back to a
        // CREATE TABLE AS SELECT statement.
        return sqls.getCreateDeltaTableSql();
    }

    public String genCreatebackuptableaddSQL() {
        // Semicolon-separated extra statements, run after a delta or backup table is created, once
        // #schema and #tableName are filled.
        return sqls.getCreateBackupTableAddSql();
    }

    public String genDropProcedureSQL(String procedureName) {
        String sql = "";
        // Returns an empty string when the database has no drop-procedure template, and otherwise
        // fills #procedureName.
        if (sqls.getDropProcedureSql() != null && sqls.getDropProcedureSql().length() > 0) {
            sql = sqls.getDropProcedureSql().replaceAll("#procedureName", procedureName);
        }
        return sql;
    }

    public String genTablefieldtypeSQL() {
        return sqls.getQueryTableFieldTypeSql();
    }
}
