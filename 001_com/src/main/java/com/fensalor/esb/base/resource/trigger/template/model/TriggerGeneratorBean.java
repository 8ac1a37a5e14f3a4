/*
 * Holds, per database type, the SQL text that creates the insert, update and delete triggers and
 * their matching procedures, along with the sige and sige point identifier values. Every field
 * starts as null and is only filled through its setter, which stores the value with no check, so a
 * reader must allow for any of them being null or empty.
 */
package com.fensalor.esb.base.resource.trigger.template.model;

public class TriggerGeneratorBean {

    /** SQL definition **/
    private String dbType;

    /**
     * Trigger creation text for inserts; it pairs with the insert procedure text below, and the
     * update and delete fields follow the same pairing.
     */
    private String insertTriggerCreationSql;

    private String updateTriggerCreationSql;

    private String deleteTriggerCreationSql;

    /**
     * Procedure creation text kept apart from the trigger text, so each of the two statements can
     * be read and run on its own.
     */
    private String insertProcedureCreationSql;

    private String updateProcedureCreationSql;

    private String deleteProcedureCreationSql;

    /** sige identifier value **/
    private String sige;

    /** sige point identifier value **/
    private String sigePoint;

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getInsertTriggerCreationSql() {
        return insertTriggerCreationSql;
    }

    public void setInsertTriggerCreationSql(String insertTriggerCreationSql) {
        this.insertTriggerCreationSql = insertTriggerCreationSql;
    }

    public String getInsertProcedureCreationSql() {
        return insertProcedureCreationSql;
    }

    public void setInsertProcedureCreationSql(String insertProcedureCreationSql) {
        this.insertProcedureCreationSql = insertProcedureCreationSql;
    }

    public String getUpdateTriggerCreationSql() {
        return updateTriggerCreationSql;
    }

    public void setUpdateTriggerCreationSql(String updateTriggerCreationSql) {
        this.updateTriggerCreationSql = updateTriggerCreationSql;
    }

    public String getUpdateProcedureCreationSql() {
        return updateProcedureCreationSql;
    }

    public void setUpdateProcedureCreationSql(String updateProcedureCreationSql) {
        this.updateProcedureCreationSql = updateProcedureCreationSql;
    }

    public String getDeleteTriggerCreationSql() {
        return deleteTriggerCreationSql;
    }

    public void setDeleteTriggerCreationSql(String deleteTriggerCreationSql) {
        this.deleteTriggerCreationSql = deleteTriggerCreationSql;
    }

    public String getDeleteProcedureCreationSql() {
        return deleteProcedureCreationSql;
    }

    public void setDeleteProcedureCreationSql(String deleteProcedureCreationSql) {
        this.deleteProcedureCreationSql = deleteProcedureCreationSql;
    }

    public String getSige() {
        return sige;
    }

    public void setSige(String sige) {
        this.sige = sige;
    }

    public String getSigePoint() {
        return sigePoint;
    }

    public void setSigePoint(String sigePoint) {
        this.sigePoint = sigePoint;
    }
}
