/*
 * Builds Informix DDL text that records row changes of a monitored table. For each of insert,
 * delete and update, one method emits a CREATE PROCEDURE and another emits a FOR EACH ROW CREATE
 * TRIGGER that passes the old or new row values to that procedure. Each procedure draws ids from
 * the INFORMIX_SEQ_ESB_FID sequence, takes the current time, writes rows into the given sequence
 * table and into the delta table with the column values. Trigger and procedure must agree on the
 * procedure name and on argument order, and both sides take these from NamingHelper4Informix and
 * TriggerItemInfoHelper. No SQL is run here; each method only returns the text and logs it at
 * DEBUG.
 */
package com.fensalor.esb.config.trigger.informix;

import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.config.trigger.AbstractTriggerGenerator;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.helper.NamingHelper4Informix;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

/**
 * Stateless apart from the logger, so one instance can build statements for any number of trigger
 * items.
 */
public class InformixTriggerGenerator extends AbstractTriggerGenerator implements ITriggerGenerator {
    private static final Logger logger = Logger.getLogger(InformixTriggerGenerator.class.getName());

    /**
     * {@inheritDoc}
     */
    @Override
    public String genDeleteTriggerCreationSQL(String seqTableSchema, String seqTableName,
            TriggerItemInfo triggerItem) {
        final String tableName = triggerItem.getTableName();
        StringBuilder builder = new StringBuilder();

        // The "old." prefix makes each value a reference to the deleted row, which the REFERENCING
        // clause below names old.
        String values = TriggerItemInfoHelper.genIfxValue4Procedure(triggerItem, "old.");

        // The trigger name comes from TriggerNamingHelper, while the procedure name comes from
        // NamingHelper4Informix; both are lowercased here and in the matching procedure method, so
        // the EXECUTE PROCEDURE target is the same string the procedure is created with.
        builder.append("CREATE TRIGGER ").append(TriggerNamingHelper.getDeleteTriggerName(triggerItem).toLowerCase())
                .append(" DELETE ON ");
        builder.append(tableName).append(" \n");
        builder.append("REFERENCING  OLD AS old \n");
        // The statement closes with ");" because the row action is wrapped in the parentheses
        // opened here.
        builder.append(" FOR EACH ROW( \n");
        builder.append("EXECUTE PROCEDURE ")
                .append(NamingHelper4Informix.getDeleteProcedureName(triggerItem).toLowerCase()).append("(");
        builder.append(values).append(")\n");
        builder.append(");");
        // The check keeps the string concatenation from running when DEBUG is off.
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("Delete Trigger Sql:" + builder.toString());
        }
        return builder.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String genInsertTriggerCreationSQL(String seqTableSchema, String seqTableName,
            TriggerItemInfo triggerItem) {
        final String tableName = triggerItem.getTableName();
        StringBuilder builder = new StringBuilder();

        // An inserted row has only a new image, so only "new." references are passed.
        String values = TriggerItemInfoHelper.genIfxValue4Procedure(triggerItem, "new.");

        builder.append("CREATE TRIGGER ").append(TriggerNamingHelper.getInsertTriggerName(triggerItem).toLowerCase())
                .append(" INSERT ON ");
        builder.append(tableName).append(" \n");
        builder.append("REFERENCING  NEW AS new \n");
        builder.append(" FOR EACH ROW( \n");
        builder.append("EXECUTE PROCEDURE ")
                .append(NamingHelper4Informix.getInsertProcedureName(triggerItem).toLowerCase()).append("(");
        builder.append(values).append(")\n");
        builder.append(");");
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("Insert Trigger Sql:" + builder.toString());
        }
        return builder.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String genUpdateTriggerCreationSQL(String seqTableSchema, String seqTableName,
            TriggerItemInfo triggerItem) {
        final String tableName = triggerItem.getTableName();
        StringBuilder builder = new StringBuilder();

        // Update passes both images, old first and new second, and genUpdateProcedureCreationSQL
        // declares its parameters in that same order; changing either side alone shifts every
        // argument into the wrong parameter.
        String oldValues = TriggerItemInfoHelper.genIfxValue4Procedure(triggerItem, "old.");
        String newValues = TriggerItemInfoHelper.genIfxValue4Procedure(triggerItem, "new.");

        String values = oldValues + "," + newValues;

        // Unlike the insert and delete triggers, this name is not lowercased.
        builder.append("CREATE TRIGGER ").append(TriggerNamingHelper.getUpdateTriggerName(triggerItem))
                .append(" UPDATE \n");
        // 包含指定的列需要检查，拼接需要检查的列(如果指定了就需要检查，没有指定就不需要检查)
        if (triggerItem.getAllMonitorUpdatedColumns().size() > 0) {
            // Without an OF list an Informix update trigger fires on a change to any column; with
            // one, for example columns A and B, it fires only when A or B is in the SET list.
            builder.append(" OF ").append(TriggerItemInfoHelper.genMonitorColumnsString(triggerItem));
        }
        builder.append(" ON ").append(tableName).append(" \n");
        builder.append("REFERENCING  NEW AS new OLD AS old \n");
        builder.append(" FOR EACH ROW( \n");
        builder.append("EXECUTE PROCEDURE ")
                .append(NamingHelper4Informix.getUpdateProcedureName(triggerItem).toLowerCase()).append("(");
        builder.append(values).append(")\n");
        builder.append(");");
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("Update Trigger Sql:" + builder.toString());
        }
        return builder.toString();
    }

    /**
     * The procedure that the insert trigger executes; its parameter list must take the values
     * genInsertTriggerCreationSQL passes, in the same order.
     */
    public String genInsertProcedureCreationSQL(String seqTableSchema, String seqTableName,
            TriggerItemInfo triggerItem) {
        final String tableName = triggerItem.getTableName();
        final String args = TriggerItemInfoHelper.genIfxPara4Procedure(triggerItem, "");
        // With an empty prefix this one string serves both as the delta table's column list and as
        // the VALUES list, so each parameter lands in the column the helper names for it.
        final String backupColumns = TriggerItemInfoHelper.genIfxValue4Procedure(triggerItem, "");

        StringBuilder builder = new StringBuilder();

        builder.append("CREATE PROCEDURE ").append(NamingHelper4Informix.getInsertProcedureName(triggerItem).toLowerCase()).append("( ");
        builder.append(args).append(") \n");
        builder.append("  DEFINE L_UUID INTEGER; \n");
        builder.append("  DEFINE L_CREATEDTIME DATETIME YEAR TO SECOND; \n");
        // Each call consumes one sequence value; the same L_UUID keys both the sequence-table row
        // and the delta-table row, linking the two records of one change.
        builder.append("  SELECT ").append("INFORMIX_SEQ_ESB_FID").append(".NEXTVAL INTO L_UUID FROM DUAL;\n");
        builder.append("  SELECT CURRENT INTO L_CREATEDTIME FROM DUAL;\n");
        // The values are positional, so their order has to agree with the column list from
        // genSeqTableColNames(true, true): id, schema, quoted table name, time, operation code and
        // the 'N' flag.
        builder.append("    INSERT INTO ").append(seqTableName).append("(")
                .append(genSeqTableColNames(true, true)).append(")\n      ");
        builder.append("VALUES (L_UUID,")
                .append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
                .append(tableName);
        builder.append("',").append("L_CREATEDTIME,'").append("I")
                .append("','").append("N").append("'); \n");
        // The delta row repeats the id, time, operation code 'I' and 'N', then the backed-up
        // column values.
        builder.append("    INSERT INTO ").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
                .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
                .append(backupColumns).append(") \n");
        builder.append("VALUES (L_UUID,L_CREATEDTIME,'")
                .append("I").append("','")
                .append("N").append("',")
                .append(backupColumns).append("); \n");
        builder.append("END PROCEDURE");
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("Insert Procedure Sql:" + builder.toString());
        }
        return builder.toString();
    }

    /**
     * Same statement shape as the insert procedure, with operation code 'D' in both rows instead
     * of 'I'.
     */
    public String genDeleteProcedureCreationSQL(String seqTableSchema, String seqTableName,
            TriggerItemInfo triggerItem) {
        final String tableName = triggerItem.getTableName();
        final String args = TriggerItemInfoHelper.genIfxPara4Procedure(triggerItem, "");
        final String backupColumns = TriggerItemInfoHelper.genIfxValue4Procedure(triggerItem, "");

        StringBuilder builder = new StringBuilder();

        builder.append("CREATE PROCEDURE ").append(NamingHelper4Informix.getDeleteProcedureName(triggerItem).toLowerCase()).append("( ");
        builder.append(args).append(") \n");
        builder.append("  DEFINE L_UUID INTEGER; \n");
        builder.append("  DEFINE L_CREATEDTIME DATETIME YEAR TO SECOND; \n");
        builder.append("  SELECT ").append("INFORMIX_SEQ_ESB_FID").append(".NEXTVAL INTO L_UUID FROM DUAL;\n");
        builder.append("  SELECT CURRENT INTO L_CREATEDTIME FROM DUAL;\n");
        builder.append("    INSERT INTO ").append(seqTableName).append("(")
                .append(genSeqTableColNames(true, true)).append(")\n      ");
        builder.append("VALUES (L_UUID,")
                .append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
                .append(tableName);
        // 'D' marks the change as a delete in the sequence table; the delta row below carries the
        // same code.
        builder.append("',").append("L_CREATEDTIME,'").append("D")
                .append("','").append("N").append("'); \n");
        builder.append("    INSERT INTO ").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
                .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
                .append(backupColumns).append(") \n");
        builder.append("VALUES (L_UUID,L_CREATEDTIME,'")
                .append("D").append("','")
                .append("N").append("',")
                .append(backupColumns).append("); \n");
        builder.append("END PROCEDURE");
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("Delete Procedure Sql:" + builder.toString());
        }
        return builder.toString();
    }

    /**
     * Handles an update in one of two ways: a single 'U' record when the primary key is unchanged,
     * or a 'D' record for the old key plus an 'I' record for the new key when the key changed.
     */
    public String genUpdateProcedureCreationSQL(String seqTableSchema, String seqTableName,
            TriggerItemInfo triggerItem) {
        final String tableName = triggerItem.getTableName();
        final String oldArgs = TriggerItemInfoHelper.genIfxPara4Procedure(triggerItem, "old");
        final String newArgs = TriggerItemInfoHelper.genIfxPara4Procedure(triggerItem, "new");
        // Old parameters come before new ones to match the argument order built in
        // genUpdateTriggerCreationSQL.
        final String args = oldArgs + "," + newArgs;
        final String oldValues = TriggerItemInfoHelper.genIfxValue4Procedure(triggerItem, "old");
        final String newValues = TriggerItemInfoHelper.genIfxValue4Procedure(triggerItem, "new");
        // Unprefixed names are used only as the delta table's column list; the inserted values
        // below are the old or new parameters.
        final String backupColumns = TriggerItemInfoHelper.genIfxValue4Procedure(triggerItem, "");

        StringBuilder builder = new StringBuilder();

        builder.append("CREATE PROCEDURE ").append(NamingHelper4Informix.getUpdateProcedureName(triggerItem).toLowerCase()).append("( ");
        builder.append(args).append(") \n");
        builder.append("  DEFINE L_UUID_O INTEGER; \n");
        builder.append("  DEFINE L_UUID_N INTEGER; \n");
        builder.append("  DEFINE L_CREATEDTIME DATETIME YEAR TO SECOND; \n");
        // Both ids are drawn before the IF, so every call consumes two sequence values even when
        // only the new id is used.
        builder.append("  SELECT ").append("INFORMIX_SEQ_ESB_FID").append(".NEXTVAL INTO L_UUID_O FROM DUAL;\n");
        builder.append("  SELECT ").append("INFORMIX_SEQ_ESB_FID").append(".NEXTVAL INTO L_UUID_N FROM DUAL;\n");
        builder.append("  SELECT CURRENT INTO L_CREATEDTIME FROM DUAL;\n");

        // Builds one condition per primary key column, joined by AND; for key columns ID and CODE
        // it reads (oldID=newID OR( oldID IS NULL AND newID IS NULL)) AND (oldCODE=newCODE
        // OR(...)), so a key that is NULL in both images also counts as unchanged.
        builder.append("  IF ");
        boolean isFirst = true;
        for (String pkCol : triggerItem.getAllPrimaryKeyColumns()) {
            if (isFirst) {
                isFirst = false;
            } else {
                builder.append(" AND ");
            }
            // The "old" and "new" written here are the same prefixes passed to
            // genIfxPara4Procedure above, joined directly to the column name with no dot.
            builder.append("(old").append(pkCol).append("=new").append(pkCol).append(" OR( old").append(pkCol)
                    .append(" IS NULL AND new").append(pkCol).append(" IS NULL ))").append("\n");
        }
        builder.append("  THEN \n");

        builder.append("    INSERT INTO ").append(seqTableName).append("(")
               .append(genSeqTableColNames(true, true)).append(")\n      ");
        // Unchanged key: one 'U' record under L_UUID_N holding the new values.
        builder.append("VALUES (L_UUID_N,")
               .append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
               .append(tableName);
        builder.append("',").append("L_CREATEDTIME,'").append("U").append("','")
               .append("N").append("'); \n");

        builder.append("    INSERT INTO ").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
               .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(backupColumns)
               .append(") \n");
        builder.append("VALUES (L_UUID_N,L_CREATEDTIME,'").append("U").append("','")
               .append("N").append("',").append(newValues).append("); \n");

        // else
        builder.append("  ELSE  \n");
        // Two sequence-table rows are written here, the 'D' row under L_UUID_O and the 'I' row
        // under L_UUID_N.
        builder.append("    INSERT INTO ").append(seqTableName).append("(")
               .append(genSeqTableColNames(true, true)).append(") \n      ");
        builder.append("VALUES (L_UUID_O,")
               .append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
               .append(tableName).append("',");
        builder.append("L_CREATEDTIME,'").append("D").append("','")
               .append("N").append("'); \n");
        builder.append("    INSERT INTO ").append(seqTableName).append("(")
               .append(genSeqTableColNames(true, true)).append(") \n      ");
        builder.append("VALUES (L_UUID_N,")
               .append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'")
               .append(tableName).append("',");
        builder.append("L_CREATEDTIME,'").append("I").append("','")
               .append("N").append("'); \n");

        builder.append("    INSERT INTO ").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
               .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(backupColumns)
               .append(") \n     ");
        // The delete record stores the old values and the insert record below stores the new ones,
        // each keyed by its own id so they pair with the matching sequence-table rows.
        builder.append("VALUES (L_UUID_O,L_CREATEDTIME,'").append("D").append("','")
               .append("N").append("',").append(oldValues).append("); \n");
        builder.append("    INSERT INTO ").append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
               .append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(backupColumns)
               .append(") \n     ");
        builder.append("VALUES (L_UUID_N,L_CREATEDTIME,'").append("I").append("','")
               .append("N").append("',").append(newValues).append("); \n");
        // Informix SPL closes the IF with END IF and the procedure with END PROCEDURE.
        builder.append("  END IF; \n");

        builder.append("END PROCEDURE");

        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("Update Procedure Sql:" + builder.toString());
        }
        return builder.toString();
    }

}
