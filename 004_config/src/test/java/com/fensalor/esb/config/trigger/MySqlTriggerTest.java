/*
 * Deploys change-capture triggers on real MySQL tables through the trigger configuration manager
 * and checks what they record. The class setup creates two tables, one with a key and one without.
 * The first test follows the whole life of a resource: create, list, deploy, capture rows in the
 * delta table, stop, undeploy, delete. That order is needed because each step expects the status
 * the previous one left. The second test shows that a table without a key is refused at deploy
 * time and stays in the committed state.
 */
package com.fensalor.esb.config.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.trigger.ITriggerConfigManager;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo.OperationType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trigger job on MariaDB as a console drives it: ITriggerConfigManager reached through
 * CommInvoker creates the trigger resource, deploys it (delta and sequence tables plus the three
 * triggers on a real table), lists it, and stops and undeploys it again; in between, a real
 * insert, update and delete land in the delta table.
 */
public class MySqlTriggerTest {

    /**
     * Keyed on ID, so the update trigger can tell an update from a delete followed by an insert.
     */
    private static final String TABLE = "CAPTURE_ORDERS";

    /**
     * A single column and no key; it is used only by the refusal test.
     */
    private static final String NO_KEY_TABLE = "CAPTURE_NOTES";

    /**
     * Runs once for the class, so both tables are dropped and recreated before either test. The
     * capture test deletes the row it inserts, so its table ends empty.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        ConfigTestEnv.start();
        Connection conn = ConfigTestEnv.connect();
        try {
            Statement st = conn.createStatement();
            st.execute("DROP TABLE IF EXISTS " + TABLE);
            st.execute("CREATE TABLE " + TABLE + " (ID INT PRIMARY KEY, NAME VARCHAR(40), AMOUNT DECIMAL(10,2))");
            st.execute("DROP TABLE IF EXISTS " + NO_KEY_TABLE);
            st.execute("CREATE TABLE " + NO_KEY_TABLE + " (NAME VARCHAR(40))");
        } finally {
            conn.close();
        }
    }

    @Test
    public void deployedTriggersCaptureInsertUpdateAndDelete() throws Exception {
        ConfigTestEnv.start();
        ITriggerConfigManager manager = CommInvoker.getLocalService(ITriggerConfigManager.class);
        // The root category, with an empty path, under which the resource is created and listed.
        CategoryInfo root = Category.getCategoryInfo(CategoryType.TRIGGER, "");

        TriggerInfo info = new TriggerInfo();
        info.setName("orders");
        info.setDataSourceName("esb_db");
        TriggerItemInfo item = new TriggerItemInfo();
        item.setSchemaName("esb_test");
        item.setTableName(TABLE);
        // Every column is captured and backed up, but only NAME is watched for updates.
        item.setAllColumns(new HashSet<String>(Arrays.asList("ID", "NAME", "AMOUNT")));
        item.setPrimaryKeyColumns(new HashSet<String>(Arrays.asList("ID")));
        item.setBackupColumns(new HashSet<String>(Arrays.asList("ID", "NAME", "AMOUNT")));
        item.setListeningOperations(EnumSet.allOf(OperationType.class));
        item.setMonitorUpdatedColumns(new HashSet<String>(Arrays.asList("NAME")));
        // Items are keyed by their own id, the same key the manager reads them back by.
        info.getItems().put(item.getId(), item);

        assertTrue(manager.create(root, info));
        List<String> listed = new ArrayList<String>();
        for (TriggerInfo each : manager.getTriggerInfos(root)) {
            listed.add(each.getId());
        }
        assertTrue(listed.contains(info.getId()));
        // One deploy call leaves the resource started, so the triggers fire on the statements
        // below.
        assertEquals("STARTED", manager.deploy(info.getId()));

        // The delta table name is built from the item the manager stored, found by schema and
        // table.
        TriggerItemInfo deployed = manager.getTriggerInfo(info.getId()).getItem("esb_test", TABLE);
        String delta = TriggerNamingHelper.getDeltaTableName(deployed);
        Connection conn = ConfigTestEnv.connect();
        try {
            Statement st = conn.createStatement();
            // Traced: the insert logs I:pen. The AMOUNT update is not logged. The NAME change from
            // pen to ink logs U:ink. The repeated ink update changes nothing. The delete logs
            // D:ink from the old row.
            st.execute("INSERT INTO " + TABLE + " VALUES (1, 'pen', 2.50)");
            st.execute("UPDATE " + TABLE + " SET AMOUNT = 3 WHERE ID = 1");
            st.execute("UPDATE " + TABLE + " SET NAME = 'ink' WHERE ID = 1");
            st.execute("UPDATE " + TABLE + " SET NAME = 'ink' WHERE ID = 1");
            st.execute("DELETE FROM " + TABLE + " WHERE ID = 1");
            // FENSALOR_ESB_FACTION holds the action letter, and FENSALOR_ESB_FID keeps rows in the
            // order they were captured.
            ResultSet rs = st.executeQuery("SELECT FENSALOR_ESB_FACTION, NAME FROM " + delta
                    + " ORDER BY FENSALOR_ESB_FID");
            List<String> rows = new ArrayList<String>();
            while (rs.next()) {
                rows.add(rs.getString(1) + ":" + rs.getString(2));
            }
            // only NAME is watched: the AMOUNT update and the update that changes nothing pass by
            assertEquals(Arrays.asList("I:pen", "U:ink", "D:ink"), rows);

            // stop steps back to DEPLOYED and undeploy to COMMITTED, so stop must come first.
            assertEquals("DEPLOYED", manager.stop(info.getId()));
            assertEquals("COMMITTED", manager.undeploy(info.getId()));
            // After undeploy no trigger remains on the table.
            rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TRIGGERS WHERE EVENT_OBJECT_TABLE = '"
                    + TABLE + "'");
            rs.next();
            assertEquals(0, rs.getInt(1));
            // The delta table is dropped too.
            rs = st.executeQuery("SHOW TABLES LIKE '" + delta + "'");
            assertFalse(rs.next());
        } finally {
            conn.close();
        }
        // Deleted only after undeploy has removed the database objects, and then reported as gone.
        assertTrue(manager.delete(info.getId()));
        assertFalse(manager.exists(info.getId()));
    }

    @Test
    public void aTableWithoutAPrimaryKeyIsNotDeployed() throws Exception {
        ConfigTestEnv.start();
        ITriggerConfigManager manager = CommInvoker.getLocalService(ITriggerConfigManager.class);
        TriggerInfo info = new TriggerInfo();
        info.setName("nokey");
        info.setDataSourceName("esb_db");
        TriggerItemInfo item = new TriggerItemInfo();
        item.setSchemaName("esb_test");
        item.setTableName(NO_KEY_TABLE);
        item.setAllColumns(new HashSet<String>(Arrays.asList("NAME")));
        // No primary key columns are set, matching the keyless table.
        item.setBackupColumns(new HashSet<String>(Arrays.asList("NAME")));
        item.setListeningOperations(EnumSet.allOf(OperationType.class));
        info.getItems().put(item.getId(), item);
        // The create result is not checked; the failure asserted is the deploy.
        manager.create(Category.getCategoryInfo(CategoryType.TRIGGER, ""), info);
        try {
            manager.deploy(info.getId());
            fail("an update trigger needs a key to tell an update from a delete and an insert");
        } catch (ESBException expected) {
            // The error carries the trigger configuration code, and the cause text must contain
            // the generator's message about the missing key.
            assertEquals(ExceptionCode.CONF_TRIGGER, expected.getCode());
            assertTrue(String.valueOf(expected.getCause()), String.valueOf(expected.getCause()).contains("不存在非lob主键"));
        } finally {
            // Checked in finally: the failed deploy leaves the status at COMMITTED. reset then
            // runs before delete to clear the resource for later runs.
            assertEquals("COMMITTED", manager.getTriggerInfo(info.getId()).getCurrentStatus().name());
            manager.reset(info.getId());
            manager.delete(info.getId());
        }
    }
}
