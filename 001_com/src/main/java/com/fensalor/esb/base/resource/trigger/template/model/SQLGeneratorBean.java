package com.fensalor.esb.base.resource.trigger.template.model;

/**
 * Holds the SQL text that one database type uses to manage triggers and their tables, indexes,
 * procedures and sequences. It only stores strings and checks nothing. Each field stays null until
 * its setter is called, so callers must handle a statement that was never supplied.
 */
public class SQLGeneratorBean {

    /**
     * Database type these statements belong to. It is kept as given, with nothing here tying it to
     * the SQL text in the other fields.
     */
    private String dbType;

    /**
     * Unlike the other statement fields, this name has no Sql suffix. Its accessors are therefore
     * getQueryActionSequence and setQueryActionSequence, and any name-based binding must use those
     * exact names.
     */
    private String queryActionSequence;

    private String dropIndexSql;

    // Delta table Name sql
    private String createDeltaTableSql;

    /**
     * Stored as one string like the rest. Whether it holds one statement or several is left to the
     * text supplied.
     */
    private String createBackupTableAddSql;

    // action name sequence table:
    /** like:CREATE TABLE [table name] ([sequence column] INT NOT NULL IDENTITY, [action name column] CHAR(30) NOT NULL, [table name column] CHAR(30) NOT NULL, CONSTRAINT [pk name] PRIMARY KEY ([sequence column]))*/
    private String createActionSequenceTableSql;

    // drop trigger sql
    // drop [trigger name]
    private String dropTriggerSql;

    // drop table sql
    // drop [table name]
    private String dropTableSql;

    /**
     * query the number of index exist in the give table.
     * select id from dbo.[table name] where id = 0
     */
    private String queryIndexExistSql;

    /**
     * query if the table exist.
     */
    private String queryTableExistSql;

    /**
     * query if the trigger exist
     * order by sysobjects.name
     */
    private String queryTriggerExistSql;

    /**
     * query the triggers in the configuration database.
     * ex. select name from sysobjects where type = 'TR' and name in \
     * ( select replace(replace(name,'_ins_trigger',''),'_del_trigger','') \
	 *      from ESB_WS_TABLE_CONFIG )
     */
    private String queryTriggersSql;

    /**
     * start a trigger
     * alter table [table name] enable trigger [trigger_name]
     */
    private String startTriggerSql;

    /**
     * stop a trigger
     * alter table [table name] disable trigger [trigger_name]
     */
    private String stopTriggerSql;

    /** Query the table structure, used to generate the trigger */
    private String queryTableFieldTypeSql;

    /** query procedure exist sql */
    private String queryProcedureExistSql;

    /** check if the given sequence has existed */
    private String querySequenceExistSql;

    /** create sequence sql */
    private String createSequenceSql;

    /**
     * Free-form string. No set of allowed values is enforced here.
     */
    private String templateType;

    /**
     * Drop statement for procedures, separate from the drop statements for triggers and tables.
     */
    private String dropProcedureSql;

    /**
     * Schema query text. The bean does not run it or check its form.
     */
    private String querySchemaSql;

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getDropIndexSql() {
        return dropIndexSql;
    }

    public void setDropIndexSql(String dropIndexSql) {
        this.dropIndexSql = dropIndexSql;
    }

    public String getDropTableSql() {
        return dropTableSql;
    }

    public void setDropTableSql(String dropTableSql) {
        this.dropTableSql = dropTableSql;
    }

    public String getDropTriggerSql() {
        return dropTriggerSql;
    }

    public void setDropTriggerSql(String dropTriggerSql) {
        this.dropTriggerSql = dropTriggerSql;
    }

    public String getQueryIndexExistSql() {
        return queryIndexExistSql;
    }

    public void setQueryIndexExistSql(String queryIndexExistSql) {
        this.queryIndexExistSql = queryIndexExistSql;
    }

    public String getQueryTableExistSql() {
        return queryTableExistSql;
    }

    public void setQueryTableExistSql(String queryTableExistSql) {
        this.queryTableExistSql = queryTableExistSql;
    }

    public String getQueryTriggerExistSql() {
        return queryTriggerExistSql;
    }

    public void setQueryTriggerExistSql(String queryTriggerExistSql) {
        this.queryTriggerExistSql = queryTriggerExistSql;
    }

    public String getQueryTriggersSql() {
        return queryTriggersSql;
    }

    public void setQueryTriggersSql(String queryTriggersSql) {
        this.queryTriggersSql = queryTriggersSql;
    }

    public String getStartTriggerSql() {
        return startTriggerSql;
    }

    public void setStartTriggerSql(String startTriggerSql) {
        this.startTriggerSql = startTriggerSql;
    }

    public String getStopTriggerSql() {
        return stopTriggerSql;
    }

    public void setStopTriggerSql(String stopTriggerSql) {
        this.stopTriggerSql = stopTriggerSql;
    }

    public String getQueryActionSequence() {
        return queryActionSequence;
    }

    public void setQueryActionSequence(String queryActionSequence) {
        this.queryActionSequence = queryActionSequence;
    }

    public String getQueryTableFieldTypeSql() {
        return queryTableFieldTypeSql;
    }

    public void setQueryTableFieldTypeSql(String queryTableFieldTypeSql) {
        this.queryTableFieldTypeSql = queryTableFieldTypeSql;
    }

    public String getQueryProcedureExistSql() {
        return queryProcedureExistSql;
    }

    public void setQueryProcedureExistSql(String queryProcedureExistSql) {
        this.queryProcedureExistSql = queryProcedureExistSql;
    }

    public String getQuerySequenceExistSql() {
        return querySequenceExistSql;
    }

    public void setQuerySequenceExistSql(String querySequenceExistSql) {
        this.querySequenceExistSql = querySequenceExistSql;
    }

    public String getCreateSequenceSql() {
        return createSequenceSql;
    }

    public void setCreateSequenceSql(String createSequenceSql) {
        this.createSequenceSql = createSequenceSql;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getCreateActionSequenceTableSql() {
        return createActionSequenceTableSql;
    }

    public void setCreateActionSequenceTableSql(String createActionSequenceTableSql) {
        this.createActionSequenceTableSql = createActionSequenceTableSql;
    }

    public String getCreateDeltaTableSql() {
        return createDeltaTableSql;
    }

    public void setCreateDeltaTableSql(String createDeltaTableSql) {
        this.createDeltaTableSql = createDeltaTableSql;
    }

    public String getCreateBackupTableAddSql() {
        return createBackupTableAddSql;
    }

    public void setCreateBackupTableAddSql(String createBackupTableAddSql) {
        this.createBackupTableAddSql = createBackupTableAddSql;
    }

    public String getDropProcedureSql() {
        return dropProcedureSql;
    }

    public void setDropProcedureSql(String dropProcedureSql) {
        this.dropProcedureSql = dropProcedureSql;
    }

    public String getQuerySchemaSql() {
        return querySchemaSql;
    }

    public void setQuerySchemaSql(String querySchemaSql) {
        this.querySchemaSql = querySchemaSql;
    }
}
