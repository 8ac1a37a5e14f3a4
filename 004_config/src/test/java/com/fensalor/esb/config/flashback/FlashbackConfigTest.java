/*
 * Covers the flashback resource and the Oracle SQL that OracleSQLGenerator writes for it. orders()
 * builds a flashback over SCOTT.ORDERS on esb_db with interval "5", key ID, backup columns ID and
 * NAME, and every operation type. Two tests go through the manager: one creates, lists, reads and
 * deletes the flashback, expecting status COMMITTED and deploy schema SCOTT, and the other empties
 * the table items so create must fail and nothing may remain. The third calls the generator
 * directly with deploy schema ESB and checks the delta table, procedure and job SQL.
 */
package com.fensalor.esb.config.flashback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.resource.flashback.FlashbackNamingHelper;
import com.fensalor.esb.base.resource.flashback.IFlashbackConfigManager;
import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo.FlashbackStatus;
import com.fensalor.esb.base.resource.flashback.model.FlashbackTableItem;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.flashback.oracle.OracleSQLGenerator;

import java.util.Arrays;
import java.util.EnumSet;

import org.junit.Test;

/**
 * Flashback capture of Oracle tables: the flashback resource through IFlashbackConfigManager
 * reached by CommInvoker, and the Oracle SQL its deploy and job run (delta table, capture
 * procedure over the table's row versions, the DBMS_JOB that calls it).
 */
public class FlashbackConfigTest {

    /**
     * Returns a new object on every call, so changes made by one test never reach another.
     */
    private static FlashbackInfo orders() {
        FlashbackInfo info = new FlashbackInfo();
        info.setName("orders");
        info.setDataSourceName("esb_db");
        // The interval shows up in the job SQL as 5/86400 of a day, which is five seconds.
        info.setInterval("5");
        FlashbackTableItem item = new FlashbackTableItem();
        item.setId("SCOTT.ORDERS");
        item.setSchemaName("SCOTT");
        item.setTableName("ORDERS");
        item.addPrimaryKeyColumn("ID");
        // These become the column list ID,NAME of the delta table.
        item.addBackupColumns(Arrays.asList("ID", "NAME"));
        // Every value of OperationType, so the capture listens to all operations.
        item.addListeningOperations(EnumSet.allOf(FlashbackTableItem.OperationType.class));
        info.addFlashbackTableItem(item);
        return info;
    }

    @Test
    public void aFlashbackIsKeptListedAndRemoved() throws Exception {
        ConfigTestEnv.start();
        IFlashbackConfigManager manager = CommInvoker.getLocalService(IFlashbackConfigManager.class);
        // Root category of the flashback type, reached with an empty path.
        CategoryInfo root = Category.getCategoryInfo(CategoryType.FLASHBACK, "");
        FlashbackInfo info = orders();
        assertTrue(manager.create(root, info));
        boolean listed = false;
        for (FlashbackInfo each : manager.getFlashbackInfos(root)) {
            // With |= the flag stays true once any id matches, even though the loop keeps going.
            listed |= each.getId().equals(info.getId());
        }
        assertTrue(listed);
        FlashbackInfo stored = manager.getFlashbackInfo(info.getId());
        // A stored flashback is expected to read back as COMMITTED.
        assertEquals(FlashbackStatus.COMMITTED, stored.getCurrentStatus());
        // the data source's user owns no schema here, so the objects go to the first table's schema
        assertEquals("SCOTT", stored.getDeploySchema());
        assertTrue(manager.delete(info.getId()));
        assertFalse(manager.exists(info.getId()));
    }

    @Test
    public void aFlashbackThatFailsToBeCreatedLeavesNothingBehind() throws Exception {
        ConfigTestEnv.start();
        IFlashbackConfigManager manager = CommInvoker.getLocalService(IFlashbackConfigManager.class);
        // no table yet, so there is no schema to deploy into
        FlashbackInfo info = orders();
        info.clearAllFlashbackStoreItem();
        try {
            // Any Exception is accepted, since the test fixes no particular failure type.
            manager.create(Category.getCategoryInfo(CategoryType.FLASHBACK, ""), info);
            fail("a flashback without a deploy schema was created");
        } catch (Exception expected) {
        }
        try {
            // Inside try so the cleanup in finally runs even when the assertion fails.
            assertFalse(manager.exists(info.getId()));
        } finally {
            // Removes whatever category entry the failed create may have left, so later creates
            // start without it.
            CategoryConfigService.INSTANCE.getCategory(CategoryType.FLASHBACK).deleteResourceInfo(info.getId());
        }
    }

    @Test
    public void theCaptureProcedureCopiesEachRowVersionIntoTheDeltaTable() {
        FlashbackInfo info = orders();
        // Set by hand because the generator is called directly, without the manager.
        info.setDeploySchema("ESB");
        FlashbackTableItem item = info.getAllFlashbackTableItems().iterator().next();
        OracleSQLGenerator gen = new OracleSQLGenerator();
        // Names come from the naming helper, so the expected text follows its format.
        String delta = FlashbackNamingHelper.getDeltaTableName(item);
        String procedure = FlashbackNamingHelper.getProcedureName(info);

        // WHERE 1=0 copies the columns ID and NAME with no rows.
        assertEquals("CREATE TABLE ESB." + delta + " AS SELECT ID,NAME FROM SCOTT.ORDERS WHERE 1=0",
                gen.genCreateDeltaTableRelColSQL("ESB", item));
        String sql = gen.genCreateProcedureSQL(info);
        assertTrue(sql, sql.startsWith("create or replace procedure " + procedure
                + "(lasttime in timestamp,currenttime in timestamp) is"));
        // The procedure reads the table's row versions between the lasttime and currenttime
        // parameters.
        assertTrue(sql, sql.contains("from SCOTT.ORDERS versions between timestamp    lasttime  and currenttime"));
        assertTrue(sql, sql.contains("insert into ESB." + delta));
        // Each run stores currenttime in ESB.E_FB_JOB_TIME under this procedure's name.
        assertTrue(sql, sql.contains("update ESB.E_FB_JOB_TIME set JOB_TIME=currenttime where PROCE_NAME='" + procedure + "';"));
        // chr(39) is the single quote, so the job runs ESB_PRO_INC_FLASHBACKSTORE with the
        // procedure name quoted; 5/86400 of a day, five seconds, is both the first delay and the
        // repeat interval.
        assertTrue(gen.genCreateJobSQL(info).contains("DBMS_JOB.SUBMIT(JOBID,'ESB_PRO_INC_FLASHBACKSTORE('||chr(39)||'"
                + procedure + "'||chr(39)||');',sysdate + 5/86400,'sysdate + 5/86400');"));
    }
}
