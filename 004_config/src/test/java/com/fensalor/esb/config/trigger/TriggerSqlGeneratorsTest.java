/*
 * Checks the trigger SQL that each supported database type yields for one table S.ORDERS. generate
 * builds the TriggerInfo and its single item, looks up the generator for the type, initialises it
 * and has it write the create statements onto the item. Tests then read those statements back.
 * Some tests change the item after generate and call genTriggerCreateSQL again on the same
 * generator, so the shared info and item fields carry the state between the two calls. The three
 * template types are resolved from driver folders, which writeTemplates must create before they
 * are looked up.
 */
package com.fensalor.esb.config.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.resource.datasource.helper.DBDriverHelper;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo.ColumnType;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo.OperationType;
import com.fensalor.esb.config.trigger.dameng.DMDeltaTableManager;
import com.fensalor.esb.config.trigger.dameng.DMSQLGenerator;
import com.fensalor.esb.config.trigger.dameng.DMTriggerManager;
import com.fensalor.esb.config.trigger.helper.NamingHelper4Informix;
import com.fensalor.esb.config.trigger.informix.InformixDeltaTableManager;
import com.fensalor.esb.config.trigger.informix.InformixSQLGenerator;
import com.fensalor.esb.config.trigger.informix.InformixTriggerManager;
import com.fensalor.esb.config.trigger.kingbasees.KingBaseDeltaTableManager;
import com.fensalor.esb.config.trigger.kingbasees.KingBaseGenerator;
import com.fensalor.esb.config.trigger.kingbasees.KingBaseTriggerManager;
import com.fensalor.esb.config.trigger.mssql.MSSqlDeltaTableManager;
import com.fensalor.esb.config.trigger.mssql.MSSqlSQLGenerator;
import com.fensalor.esb.config.trigger.mssql.MSSqlTriggerManager;
import com.fensalor.esb.config.trigger.mysql.MySqlDeltaTableManager;
import com.fensalor.esb.config.trigger.mysql.MySqlSQLGenerator;
import com.fensalor.esb.config.trigger.mysql.MySqlTriggerManager;
import com.fensalor.esb.config.trigger.oracle.Oracle9iTriggerManager;
import com.fensalor.esb.config.trigger.oracle.OracleDeltaTableManager;
import com.fensalor.esb.config.trigger.oracle.OracleSQLGenerator;
import com.fensalor.esb.config.trigger.oracle.OracleTriggerManager;
import com.fensalor.esb.config.trigger.shentong.ShenTongDeltaTableManager;
import com.fensalor.esb.config.trigger.shentong.ShenTongGenerator;
import com.fensalor.esb.config.trigger.shentong.ShenTongTriggerManager;
import com.fensalor.esb.config.trigger.sybase.SybaseDeltaTableManager;
import com.fensalor.esb.config.trigger.sybase.SybaseSQLGenerator;
import com.fensalor.esb.config.trigger.sybase.SybaseSQLGenerator4ASE12;
import com.fensalor.esb.config.trigger.sybase.SybaseTriggerManager;
import com.fensalor.esb.config.trigger.templateone.TemplateoneDeltaTableManager;
import com.fensalor.esb.config.trigger.templateone.TemplateoneSQLGenerator;
import com.fensalor.esb.config.trigger.templateone.TemplateoneTriggerManager;
import com.fensalor.esb.config.trigger.templatethree.TemplatethreeDeltaTableManager;
import com.fensalor.esb.config.trigger.templatethree.TemplatethreeSQLGenerator;
import com.fensalor.esb.config.trigger.templatethree.TemplatethreeTriggerManager;
import com.fensalor.esb.config.trigger.templatetwo.TemplatetwoDeltaTableManager;
import com.fensalor.esb.config.trigger.templatetwo.TemplatetwoSQLGenerator;
import com.fensalor.esb.config.trigger.templatetwo.TemplatetwoTriggerManager;
import com.fensalor.server.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashSet;

import org.junit.Test;

/**
 * The change-capture SQL of each database the code has, for one table S.ORDERS (key ID INT, column
 * NAME VARCHAR(40)), as the deploy asks for it: the generator found through the extension registry
 * (or a driver folder's template configuration) for the data source's type, then genTriggerCreateSQL.
 * The expected text follows each generator's rules; names come from TriggerNamingHelper.
 */
public class TriggerSqlGeneratorsTest {

    /**
     * Replaced by every generate call and read by seq() and the assertions that follow.
     */
    private TriggerInfo info;

    /**
     * The single item of info; generated SQL is read from its getters.
     */
    private TriggerItemInfo item;

    /** The generator the deploy gets for the type, and the trigger SQL it leaves on the item. */
    private ISQLGenerator generate(String type, OperationType... operations) throws Exception {
        // Types the driver helper does not know, such as the template ones, get a bare DBType
        // carrying just the name.
        DBType dbType = DBDriverHelper.getInstance().getDBTypeFromAll(type);
        if (dbType == null) {
            dbType = new DBType(type);
        }
        info = new TriggerInfo();
        info.setId("orders-capture");
        // The action sequence table is placed in schema S, the same schema as the table, unless a
        // test changes the table's schema.
        info.setActionSeqTableSchema("S");
        DataSourceInfo ds = new DataSourceInfo();
        ds.setDbType(dbType);
        info.setDataSourceInfo(ds);
        item = new TriggerItemInfo();
        item.setSchemaName("S");
        item.setTableName("ORDERS");
        // LinkedHashSets keep ID before NAME, so column lists come out in a fixed order such as
        // ID,NAME.
        item.setAllColumns(new LinkedHashSet<String>(Arrays.asList("ID", "NAME")));
        item.setPrimaryKeyColumns(new LinkedHashSet<String>(Arrays.asList("ID")));
        item.setBackupColumns(new LinkedHashSet<String>(Arrays.asList("ID", "NAME")));
        // Column types feed the declarations. INT is written without a size, while VARCHAR carries
        // 40, as in VARCHAR(40) in the MSSQL and template-two texts.
        item.addColumnType("ID", new ColumnType("INT", 10, 0));
        item.addColumnType("NAME", new ColumnType("VARCHAR", 40, 0));
        // With no operations given, all three are listened to, so the insert, update and delete
        // SQL are all generated.
        item.setListeningOperations(operations.length == 0 ? EnumSet.allOf(OperationType.class)
                : EnumSet.copyOf(Arrays.asList(operations)));
        info.getItems().put(item.getId(), item);
        // The item map is set back on info after the put.
        info.setItems(info.getItems());
        ISQLGenerator gen = SQLGeneratorFactory.getGenerator(dbType);
        // The generator is initialised with the type name before it generates, as the deploy does.
        gen.initGenerator(dbType.getType());
        gen.genTriggerCreateSQL(info);
        return gen;
    }

    /**
     * The action sequence table name derived from info.
     */
    private String seq() {
        return TriggerNamingHelper.getActionSequenceTableName(info);
    }

    /**
     * The delta table name derived from the current item.
     */
    private String delta() {
        return TriggerNamingHelper.getDeltaTableName(item);
    }

    private static void assertContains(String text, String part) {
        assertTrue("expected <" + part + "> in:\n" + text, text.contains(part));
    }

    @Test
    public void eachDatabaseTypeReachesItsGeneratorAndManagers() throws Exception {
        // Thirteen types, each paired with its expected generator, delta-table manager and trigger
        // manager. ORACLE9i differs from ORACLE only in the trigger manager, and SYBASE12 from
        // SYBASE only in the generator.
        Object[][] joined = {
            {"ORACLE", OracleSQLGenerator.class, OracleDeltaTableManager.class, OracleTriggerManager.class},
            {"ORACLE9i", OracleSQLGenerator.class, OracleDeltaTableManager.class, Oracle9iTriggerManager.class},
            {"MSSQL2008", MSSqlSQLGenerator.class, MSSqlDeltaTableManager.class, MSSqlTriggerManager.class},
            {"MYSQL", MySqlSQLGenerator.class, MySqlDeltaTableManager.class, MySqlTriggerManager.class},
            {"SYBASE", SybaseSQLGenerator.class, SybaseDeltaTableManager.class, SybaseTriggerManager.class},
            {"SYBASE12", SybaseSQLGenerator4ASE12.class, SybaseDeltaTableManager.class, SybaseTriggerManager.class},
            {"INFORMIX", InformixSQLGenerator.class, InformixDeltaTableManager.class, InformixTriggerManager.class},
            {"DAMENG60", DMSQLGenerator.class, DMDeltaTableManager.class, DMTriggerManager.class},
            {"KINGBASEES61", KingBaseGenerator.class, KingBaseDeltaTableManager.class, KingBaseTriggerManager.class},
            {"SHENTONG71", ShenTongGenerator.class, ShenTongDeltaTableManager.class, ShenTongTriggerManager.class},
            {"TPL_ONE", TemplateoneSQLGenerator.class, TemplateoneDeltaTableManager.class, TemplateoneTriggerManager.class},
            {"TPL_TWO", TemplatetwoSQLGenerator.class, TemplatetwoDeltaTableManager.class, TemplatetwoTriggerManager.class},
            {"TPL_THREE", TemplatethreeSQLGenerator.class, TemplatethreeDeltaTableManager.class, TemplatethreeTriggerManager.class}};
        // Written first, so the TPL_ types resolve to their template classes and not to a default.
        writeTemplates();
        for (Object[] row : joined) {
            String type = (String) row[0];
            DBType dbType = DBDriverHelper.getInstance().getDBTypeFromAll(type);
            if (dbType == null) {
                dbType = new DBType(type);
            }
            ISQLGenerator gen = SQLGeneratorFactory.getGenerator(dbType);
            // The type name is the assertion message, so a failure names the row.
            assertEquals(type, row[1], gen.getClass());
            // The delta-table manager is chosen from the type together with the generator just
            // found.
            assertEquals(type, row[2], DeltaTableManagerFactory.createDeltaTableManager(dbType, gen).getClass());
            // a trigger with no items reads no table metadata, so no connection is needed
            assertEquals(type, row[3],
                    TriggerManagerFactory.createTriggerManager(new TriggerInfo(), null, dbType, gen).getClass());
        }
    }

    @Test
    public void oracleTriggersTakeTheSequenceAndTheRowValues() throws Exception {
        // All three operations are generated, so the insert, delete and update texts can all be
        // checked.
        generate("ORACLE");
        String insert = item.getSql4CreateInsertTrigger();
        assertTrue(insert.startsWith("CREATE OR REPLACE TRIGGER S." + item.getInsertTrigerName()
                + " AFTER insert on S.ORDERS FOR EACH ROW"));
        // Oracle takes the row id from a sequence read through DUAL.
        assertContains(insert, "SELECT SEQ_FENSALOR_ESB_FID.nextval INTO L_UUID FROM DUAL;");
        // The sequence row gets the same L_UUID as the delta row below, which links the two
        // tables.
        assertContains(insert, "INSERT INTO S." + seq() + "(FID,FSCHEMA,FTABLENAME,FCREATEDTIME,FACTION,FSTATUS)\n"
                + "      VALUES (L_UUID,'S','ORDERS',L_CREATEDTIME,'I','N');");
        // The new row's values follow the fixed id, time, action and status columns.
        assertContains(insert, "VALUES (L_UUID,L_CREATEDTIME,'I','N', :new.ID,:new.NAME);");
        // A delete records the old values.
        assertContains(item.getSql4CreateDeleteTrigger(), "VALUES (L_UUID,L_CREATEDTIME,'D','N', :old.ID,:old.NAME);");
        // an update that keeps the key is one 'U' row, a changed key a 'D' and an 'I'
        assertContains(item.getSql4CreateUpdateTrigger(),
                "IF (:old.ID=:new.ID OR (:old.ID IS NULL AND :new.ID IS NULL )) THEN");
    }

    @Test
    public void oracleUpdateTriggerDeclaresTheComparedBfileAndClosesOnlyTheIfItOpens() throws Exception {
        ISQLGenerator gen = generate("ORACLE", OperationType.UPDATE);
        // Compare is switched on and NAME is watched. NAME then becomes a BFILE, and the SQL is
        // generated again.
        item.setCompare(true);
        item.setMonitorUpdatedColumns(new LinkedHashSet<String>(Arrays.asList("NAME")));
        item.addColumnType("NAME", new ColumnType("BFILE", 0, 0));
        gen.genTriggerCreateSQL(info);
        String update = item.getSql4CreateUpdateTrigger();
        // The compared BFILE needs a declared variable before the trigger body uses it.
        assertContains(update, "    D__NAME VARCHAR2(10000);\n");
        // A BFILE is compared by the name FILEGETNAME returns, not by its contents.
        assertContains(update, "DBMS_LOB.FILEGETNAME(:old.NAME,OD__NAME,ON__NAME);");
        // nvl with ESB_NULL_STRING makes a NULL and a value compare as different instead of
        // yielding unknown.
        assertContains(update, "nvl(D__NAME,ESB_NULL_STRING)!=nvl(OD__NAME,ESB_NULL_STRING)");

        // a monitored column of a type that is not compared opens no IF, so none is closed
        item.addColumnType("NAME", new ColumnType("XMLTYPE", 0, 0));
        gen.genTriggerCreateSQL(info);
        update = item.getSql4CreateUpdateTrigger();
        // Compares the piece counts of the two splits to check that as many IFs are closed as are
        // opened.
        assertEquals(update, update.split("IF \\(").length, update.split("END IF;").length);
    }

    @Test
    public void oracleInsertTriggerCopiesALobUpToItsLastPosition() throws Exception {
        ISQLGenerator gen = generate("ORACLE", OperationType.INSERT);
        item.addColumnType("NAME", new ColumnType("CLOB", 0, 0));
        // NAME as a CLOB makes the insert trigger copy the value in chunks.
        gen.genTriggerCreateSQL(info);
        // a one-character value, or a last chunk that starts at the length, is copied too
        assertContains(item.getSql4CreateInsertTrigger(), "WHILE l___pos <= l___len LOOP");
    }

    @Test
    public void msSqlTriggersWalkTheInsertedAndDeletedRows() throws Exception {
        generate("MSSQL2008");
        String insert = item.getSql4CreateInsertTrigger();
        // The MSSQL trigger is declared per statement with FOR INSERT, not per row.
        assertTrue(insert.startsWith("CREATE TRIGGER " + item.getInsertTrigerName() + " ON S.ORDERS FOR INSERT AS"));
        // Each column gets an @LT_ variable typed from addColumnType, with VARCHAR keeping its
        // length of 40.
        assertContains(insert, "DECLARE @LT_ID INT \nDECLARE @LT_NAME VARCHAR(40) \n");
        // A cursor walks the inserted pseudo-table, so a multi-row insert logs every row.
        assertContains(insert, "FOR SELECT ID,NAME FROM inserted");
        // The sequence row's id is read back from @@IDENTITY after the insert.
        assertContains(insert, "SELECT @L_UUID = @@IDENTITY;");
        // The delete trigger walks the deleted pseudo-table instead.
        assertContains(item.getSql4CreateDeleteTrigger(), "FOR SELECT ID,NAME FROM deleted");
    }

    @Test
    public void sybaseAndAse12DifferInIdentityTypeAndCursorStatus() throws Exception {
        // Plain SYBASE: a bigint id, with the loop ending on @@FETCH_STATUS.
        generate("SYBASE");
        assertContains(item.getSql4CreateInsertTrigger(), "DECLARE @L_UUID bigint");
        assertContains(item.getSql4CreateInsertTrigger(), "WHILE  @@FETCH_STATUS  =  0");
        // SYBASE12 regenerates the same item with its own generator.
        generate("SYBASE12");
        String insert = item.getSql4CreateInsertTrigger();
        assertTrue(insert.startsWith("CREATE TRIGGER " + item.getInsertTrigerName() + " ON S.ORDERS FOR  INSERT"));
        assertContains(insert, "DECLARE @L_UUID numeric(18,0)");
        assertContains(insert, "WHILE  (@@sqlstatus=0)");
        // ASE12 reads the captured row back from the table by its key.
        assertContains(insert, "from S.ORDERS where 1 =1  and ID = @LT_ID");
    }

    @Test
    public void sybaseInsertTriggerOfAKeylessTableCopiesOnlyTheInsertedRow() throws Exception {
        ISQLGenerator gen = generate("SYBASE", OperationType.INSERT);
        // The key is cleared after the first generation, and the SQL is generated again without
        // it.
        item.getPrimaryKeyColumns().clear();
        gen.genTriggerCreateSQL(info);
        String insert = item.getSql4CreateInsertTrigger();
        // without a key to filter on, a select from the table would log a delta row per table row
        assertFalse(insert, insert.contains(" from S.ORDERS"));
        // The delta row is filled from the cursor variables alone.
        assertContains(insert, " select @L_UUID,@L_CREATEDTIME,'I','N',@LT_ID,@LT_NAME \n");
    }

    @Test
    public void msSqlUpdateTriggerComparesWholeTextValues() throws Exception {
        // Only UPDATE is listened to, so the update trigger is generated.
        generate("MSSQL2008", OperationType.UPDATE);
        // a bare convert(varbinary, ...) keeps 30 bytes, so a change past them went unnoticed
        assertContains(item.getSql4CreateUpdateTrigger(),
                "( convert(varbinary(8000),d.NAME)!=convert(varbinary(8000),i.NAME)");
    }

    @Test
    public void msSqlUpdateTriggerBacksUpIntoTheTableOfTheSequenceSchema() throws Exception {
        ISQLGenerator gen = generate("MSSQL2008", OperationType.UPDATE);
        // The backup flag is the string "true", not a boolean.
        item.setBackupRecords("true");
        gen.genTriggerCreateSQL(info);
        // Here the table and the sequence table share schema S, so the backup insert goes to S.
        assertContains(item.getSql4CreateUpdateTrigger(),
                "INSERT INTO S." + TriggerNamingHelper.getBackupTableName(item) + "(");
    }

    @Test
    public void sybaseUpdateTriggerWritesTheDeltaTableOfTheTablesSchema() throws Exception {
        ISQLGenerator gen = generate("SYBASE", OperationType.UPDATE);
        // Moves the table to APP while the sequence table stays in S, so the two schemas differ.
        item.setSchemaName("APP");
        gen.genTriggerCreateSQL(info);
        // the delta table is made in the table's own schema, as the insert and delete triggers write it
        String update = item.getSql4CreateUpdateTrigger();
        assertContains(update, "INSERT INTO APP." + delta() + "(");
        // Nothing is written to a delta table in schema S.
        assertFalse(update, update.contains("INSERT INTO S." + delta()));
    }

    @Test
    public void informixTriggersCallLowerCaseProcedures() throws Exception {
        generate("INFORMIX", OperationType.INSERT);
        String procedure = NamingHelper4Informix.getInsertProcedureName(item).toLowerCase();
        // Informix names the table without its schema and calls a procedure with the new values.
        // The trigger and procedure names are lower case.
        assertEquals("CREATE TRIGGER " + item.getInsertTrigerName().toLowerCase() + " INSERT ON ORDERS \n"
                + "REFERENCING  NEW AS new \n FOR EACH ROW( \nEXECUTE PROCEDURE " + procedure + "(new.ID,new.NAME)\n);",
                item.getSql4CreateInsertTrigger());
        // The procedure's parameters take the column types without sizes: INT and VARCHAR.
        assertTrue(item.getSql4CreateInsertProcedure().startsWith("CREATE PROCEDURE " + procedure + "( ID INT,NAME VARCHAR)"));
        // The procedure, not the trigger, writes the delta table.
        assertContains(item.getSql4CreateInsertProcedure(), "INSERT INTO " + delta());
    }

    @Test
    public void damengReadsTheIdentityOfTheSequenceTable() throws Exception {
        generate("DAMENG60");
        String insert = item.getSql4CreateInsertTrigger();
        assertTrue(insert.startsWith("CREATE OR REPLACE TRIGGER " + item.getInsertTrigerName()
                + " AFTER insert on S.ORDERS FOR EACH ROW"));
        // Dameng reads the current identity of the sequence table from its system tables.
        assertContains(insert, "SELECT DEC_CUR INTO L_UUID FROM SYSDBA.SYSIDENTITY WHERE ID =(SELECT ID FROM "
                + "SYSDBA.SYSTABLES WHERE NAME ='" + seq() + "');");
        // FID is left out of the column list, since the identity fills it.
        assertContains(insert, "INSERT INTO S." + seq() + "(FSCHEMA,FTABLENAME,FCREATEDTIME,FACTION,FSTATUS)");
    }

    @Test
    public void kingbaseTakesTheSchemasSequence() throws Exception {
        generate("KINGBASEES61");
        String insert = item.getSql4CreateInsertTrigger();
        // KingBase takes the next value from the sequence in schema S.
        assertContains(insert, "select NEXTVAL('S.SEQ_FENSALOR_ESB_FID') INTO L_UUID ;");
        // The new values are written without a colon prefix, unlike Oracle's :new.
        assertContains(insert, "VALUES (L_UUID,L_CREATEDTIME,'I','N', new.ID,new.NAME);");
    }

    @Test
    public void shenTongTriggersRunATriggerProcedure() throws Exception {
        generate("SHENTONG71", OperationType.INSERT);
        String name = item.getInsertTrigerName();
        // ShenTong's trigger only runs a procedure of the same name, firing BEFORE the insert.
        assertEquals("CREATE TRIGGER " + name + " BEFORE insert on S.ORDERS FOR EACH ROW  EXECUTE PROCEDURE " + name
                + "();\n", item.getSql4CreateInsertTrigger());
        String procedure = item.getSql4CreateInsertProcedure();
        assertTrue(procedure.startsWith(" CREATE PROCEDURE " + name + "() RETURNS TRIGGER"));
        // Returning NEW lets the insert go ahead.
        assertContains(procedure, "RETURN NEW;");
    }

    @Test
    public void shenTongDeleteProcedureLetsTheDeleteGoOn() throws Exception {
        generate("SHENTONG71", OperationType.DELETE);
        String procedure = item.getSql4CreateDeleteProcedure();
        // The delete procedure is named after the delete trigger.
        assertTrue(procedure.startsWith(" CREATE PROCEDURE " + item.getDeleteTrigerName() + "() RETURNS TRIGGER"));
        // NEW is null in a delete: returning it from the BEFORE trigger would cancel the delete
        assertContains(procedure, "RETURN OLD;");
        assertFalse(procedure, procedure.contains("RETURN NEW;"));
    }

    @Test
    public void templateOneQuotesTheColumnsAndPrefixesTheNewValues() throws Exception {
        // The template type reads its text from the driver folder, so the files must exist first.
        writeTemplates();
        generate("TPL_ONE", OperationType.INSERT);
        // Traced: #schema.#tableName gives S.ORDERS and #seqSchema.#ESB_ACTION_SEQ the sequence
        // table in S. #E_DT gives the delta table, #input the quoted columns, and #newinput each
        // quoted column after :new.
        assertEquals("TRIGGER " + item.getInsertTrigerName() + " ON S.ORDERS INTO S." + seq() + " AND " + delta()
                + "(\"ID\",\"NAME\") VALUES (:new.\"ID\",:new.\"NAME\")", item.getSql4CreateInsertTrigger());
    }

    @Test
    public void templateTwoDeclaresVariablesAndReadsTheRowByItsKey() throws Exception {
        writeTemplates();
        generate("TPL_TWO", OperationType.INSERT);
        // #declare gives one DECLARE per column. #select gives ID,NAME. #@sinput gives the
        // variables plus a read of the row where its key matches @LT_ID.
        assertEquals("TRIGGER " + item.getInsertTrigerName() + " ON S.ORDERS DECLARE @LT_ID INT \n"
                + "DECLARE @LT_NAME VARCHAR(40) \n INTO " + delta() + "(ID,NAME) SELECT @LT_ID,@LT_NAME from S.ORDERS where 1 =1  and ID = @LT_ID",
                item.getSql4CreateInsertTrigger());
    }

    @Test
    public void templateOneUpdateWithNoComparableColumnOpensAndClosesNoIf() throws Exception {
        writeTemplates();
        ISQLGenerator gen = generate("TPL_ONE", OperationType.UPDATE);
        // NAME becomes XML, so neither column has a compared type.
        item.addColumnType("NAME", new ColumnType("XML", 0, 0));
        gen.genTriggerCreateSQL(info);
        // compare is on, but neither INT nor XML is compared, so there is no IF to end
        assertEquals("TRIGGER " + item.getUpdateTrigerName() + " ON S.ORDERS  INTO " + delta()
                + "(\"ID\",\"NAME\") VALUES (:new.\"ID\",:new.\"NAME\"); ", item.getSql4CreateUpdateTrigger());
    }

    @Test
    public void templateTwoWritesATableNameWithADollarAsItIs() throws Exception {
        writeTemplates();
        ISQLGenerator gen = generate("TPL_TWO", OperationType.INSERT);
        // A $ in the table name must come out literally, both in the ON clause and in the key
        // lookup.
        item.setTableName("ORD$1");
        gen.genTriggerCreateSQL(info);
        String insert = item.getSql4CreateInsertTrigger();
        assertTrue(insert, insert.startsWith("TRIGGER " + item.getInsertTrigerName() + " ON S.ORD$1 DECLARE"));
        assertContains(insert, "from S.ORD$1 where 1 =1  and ID = @LT_ID");
    }

    @Test
    public void templateTwoTriggerOfATableWithoutASchemaNamesTheTableAlone() throws Exception {
        writeTemplates();
        ISQLGenerator gen = generate("TPL_TWO", OperationType.INSERT);
        // With no schema, the ON clause names the table alone, with no leading dot.
        item.setSchemaName(null);
        gen.genTriggerCreateSQL(info);
        String insert = item.getSql4CreateInsertTrigger();
        assertTrue(insert, insert.startsWith("TRIGGER " + item.getInsertTrigerName() + " ON ORDERS DECLARE"));
    }

    @Test
    public void templateThreeCallsTheInsertProcedure() throws Exception {
        writeTemplates();
        generate("TPL_THREE", OperationType.INSERT);
        // #procedureName gives the lower-cased Informix insert procedure name. This template's
        // #newinput leaves columns unquoted, after a leading space.
        assertEquals("TRIGGER " + item.getInsertTrigerName() + " ON S.ORDERS CALL "
                + NamingHelper4Informix.getInsertProcedureName(item).toLowerCase() + "( :new.ID,:new.NAME)",
                item.getSql4CreateInsertTrigger());
    }

    @Test
    public void informixProcedureNamesFoldLongTablesIntoAHashAndStay() {
        TriggerItemInfo orders = new TriggerItemInfo();
        orders.setId("S:orders");
        orders.setTableName("orders");
        // An insert procedure name is E_PRO_I_, then the upper-cased table name, then getRandomStr
        // of the item id's hash.
        String expected = "E_PRO_I_ORDERS" + NamingHelper4Informix.getRandomStr("S:orders".hashCode());
        assertEquals(expected, NamingHelper4Informix.getInsertProcedureName(orders));
        orders.setTableName("renamed");
        // After the table name changes, the name is still the one with ORDERS.
        assertEquals(expected, NamingHelper4Informix.getInsertProcedureName(orders));

        TriggerItemInfo longTable = new TriggerItemInfo();
        longTable.setId("S:customer_order_lines");
        longTable.setTableName("customer_order_lines");
        // For this longer table, the whole upper-cased name plus its suffix is hashed once more,
        // so only E_PRO_D_ and a getRandomStr value remain.
        String folded = "E_PRO_D_" + NamingHelper4Informix.getRandomStr(("CUSTOMER_ORDER_LINES"
                + NamingHelper4Informix.getRandomStr("S:customer_order_lines".hashCode())).hashCode());
        assertEquals(folded, NamingHelper4Informix.getDeleteProcedureName(longTable));
        // Worked examples: -5 gives "15" and 5 gives "05".
        assertEquals("15", NamingHelper4Informix.getRandomStr(-5));
        assertEquals("05", NamingHelper4Informix.getRandomStr(5));
    }

    /**
     * The template configurations of three custom database types, as driver folders of the home:
     * the templateType of sqlgenerators.xml picks the template, triggergenerators.xml holds its text.
     */
    private static void writeTemplates() throws Exception {
        // Each row holds the type, the template name, the insert template and the update template.
        // Only TPL_ONE has an update template.
        String[][] templates = {
            {"TPL_ONE", "templateone", "TRIGGER #triggerName ON #schema.#tableName INTO #seqSchema.#ESB_ACTION_SEQ AND #E_DT(#input) VALUES (#newinput)",
                "TRIGGER #triggerName ON #schema.#tableName #ifchange INTO #E_DT(#input) VALUES (#newinput); #ifend"},
            {"TPL_TWO", "templatetwo", "TRIGGER #triggerName ON #schema.#tableName #declare INTO #E_DT(#select) SELECT #@sinput", ""},
            {"TPL_THREE", "templatethree", "TRIGGER #triggerName ON #schema.#tableName CALL #procedureName(#newinput)", ""}};
        // Empty elements for the generator's SQL statements; only templateType carries a value.
        String[] sqlElements = {"dropIndexSql", "dropTableSql", "dropTriggerSql", "queryIndexExistSql",
            "queryTableExistSql", "queryTriggerExistSql", "queryTriggersSql", "startTriggerSql", "stopTriggerSql",
            "queryActionSequence", "queryTableFieldTypeSql", "queryProcedureExistSql", "querySequenceExistSql",
            "createSequenceSql", "createActionSequenceTableSql", "createDeltaTableSql", "createBackupTableAddSql",
            "dropProcedureSql", "querySchemaSql"};
        // The remaining trigger and procedure templates are left empty.
        String[] triggerElements = {"insertProcedureCreationSql", "updateProcedureCreationSql",
            "deleteTriggerCreationSql", "deleteProcedureCreationSql"};
        for (String[] template : templates) {
            // One folder per type under driver in the home. mkdirs does nothing if the folder
            // already exists, and Files.write replaces the files, so calling this repeatedly is
            // harmless.
            File dir = new File(Config.getFensalorHome(), "driver/" + template[0]);
            dir.mkdirs();
            StringBuilder sql = new StringBuilder("<sqlGenerators><sqlGenerator><templateType>").append(template[1])
                    .append("</templateType>");
            for (String element : sqlElements) {
                sql.append('<').append(element).append("/>");
            }
            sql.append("</sqlGenerator></sqlGenerators>");
            Files.write(new File(dir, "sqlgenerators.xml").toPath(), sql.toString().getBytes(StandardCharsets.UTF_8));
            // The sige ":" and sigePoint "." values match the :new. prefixes in the expected
            // texts.
            StringBuilder trigger = new StringBuilder("<triggerGenerators><triggerGenerator><insertTriggerCreationSql>")
                    .append(template[2]).append("</insertTriggerCreationSql><updateTriggerCreationSql>").append(template[3])
                    .append("</updateTriggerCreationSql><sige>:</sige><sigePoint>.</sigePoint>");
            for (String element : triggerElements) {
                trigger.append('<').append(element).append("/>");
            }
            trigger.append("</triggerGenerator></triggerGenerators>");
            Files.write(new File(dir, "triggergenerators.xml").toPath(), trigger.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
