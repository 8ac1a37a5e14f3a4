/*
 * Checks that the hourly ProcessDataLogJob folds finished hours of per-table row counts into the
 * statistics tables, and that IETLProcessLogManager's lists add those folded sums to the rows of
 * the current, unfolded hour. The class setup loads the tables once and seeds a status row, two
 * "orders" instances and three data rows that both tests share. The first test runs the job and
 * then reads the database and the lists. The second inserts its own instance and deletes it
 * afterwards, so the first test's single business row and its sums hold whichever test runs first.
 */
package com.fensalor.esb.config.process.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.monitor.IETLProcessLogManager;
import com.fensalor.esb.base.resource.process.model.log.ETLBusinessDataLogInfo;
import com.fensalor.esb.base.resource.process.model.log.ETLBusinessStatisticInfo;
import com.fensalor.esb.base.resource.process.model.log.ETLTableDataLogInfo;
import com.fensalor.esb.base.resource.process.model.log.ETLTableStatisticInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.esb.config.process.job.ProcessDataLogJob;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ETL figures of the process monitor: the hourly ProcessDataLogJob folds the row counts that
 * process instances wrote into ESB_PROCESS_DATA into ESB_DATA_STAT_PROCESS/ESB_DATA_STAT_TABLE and
 * moves the state in ESB_DATA_STAT_STATUS on; IETLProcessLogManager then adds the folded hours and the
 * rows not yet folded. Instance o1 of "orders" ran 2.5 hours ago (2 rows read from ORDERS, 2
 * inserted and 1 updated in ORDERS_COPY); instance o2 is still running and has read 1 more row.
 */
public class ETLProcessLogManagerTest {

    /**
     * One minute in milliseconds; the long literal keeps products such as 180 * MINUTE in long
     * arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;

    /**
     * Truncated to whole seconds, so every timestamp derived from it has no milliseconds; for
     * example 14:20:05.789 becomes 14:20:05.000.
     */
    private static final long NOW = System.currentTimeMillis() / 1000 * 1000;

    /** The last stored statistics time: three whole hours back. */
    private static final Timestamp LAST_STAT = new Timestamp(NOW / (60 * MINUTE) * (60 * MINUTE) - 180 * MINUTE);

    /**
     * One hour before the last statistics time, so the window covers every folded hour; with NOW
     * at 14:20, LAST_STAT is 11:00 and FROM is 10:00.
     */
    private static final Timestamp FROM = new Timestamp(LAST_STAT.getTime() - 60 * MINUTE);

    /**
     * One hour past NOW, so o2's run at NOW plus one minute falls inside the window.
     */
    private static final Timestamp TO = new Timestamp(NOW + 60 * MINUTE);

    @BeforeClass
    public static void setUp() throws Exception {
        ConfigTestEnv.start();
        // These are the tables the job reads and writes and the manager queries.
        ConfigTestEnv.loadTables("ESB_MF_INFORMATION", "ESB_PROCESS_DATA", "ESB_DATA_STAT_STATUS",
                "ESB_DATA_STAT_PROCESS", "ESB_DATA_STAT_TABLE");
        // Thirty minutes into the first hour after LAST_STAT (11:30 in the example), so it lies in
        // an hour that is over and can be folded.
        Timestamp ran = new Timestamp(LAST_STAT.getTime() + 30 * MINUTE);
        // In the current hour, which is not finished, so the job must leave this run unfolded.
        Timestamp running = new Timestamp(NOW + MINUTE);
        Connection conn = ConfigTestEnv.connect();
        try {
            // The status row records LAST_STAT as the end of the last folded period, and the job
            // starts folding from there.
            PreparedStatement state = conn.prepareStatement("INSERT INTO ESB_DATA_STAT_STATUS VALUES (?,?)");
            state.setInt(1, 1);
            state.setTimestamp(2, LAST_STAT);
            state.execute();
            PreparedStatement instance = conn.prepareStatement(
                    "INSERT INTO ESB_MF_INFORMATION (I_ID, P_ID, P_NAME, START_TIME, END_TIME, STATE) VALUES (?,?,?,?,?,?)");
            // Each instance gets the same timestamp as both start and end time, and both are
            // stored as "ended".
            for (Object[] row : new Object[][] {{"o1", ran}, {"o2", running}}) {
                instance.setString(1, (String) row[0]);
                instance.setString(2, "orders");
                instance.setString(3, "orders flow");
                instance.setTimestamp(4, (Timestamp) row[1]);
                instance.setTimestamp(5, (Timestamp) row[1]);
                instance.setString(6, "ended");
                instance.execute();
            }
            PreparedStatement data = conn.prepareStatement("INSERT INTO ESB_PROCESS_DATA (ID, I_ID, P_ID, TABLE_NAME, "
                    + "INSERT_ROWS, UPDATE_ROWS, DELETE_ROWS, DATA_WAY, PROCESS_SROUCE_NAME, RUN_TIME) VALUES (?,?,?,?,?,?,?,?,?,?)");
            // o1 read 2 rows from ORDERS and wrote 2 inserted and 1 updated row to ORDERS_COPY; o2
            // read 1 more row from ORDERS, so the expected IN total is 2 + 1 = 3.
            data(data, "d1", "o1", "ORDERS", 2, 0, "IN", ran);
            data(data, "d2", "o1", "ORDERS_COPY", 2, 1, "OUT", ran);
            data(data, "d3", "o2", "ORDERS", 1, 0, "IN", running);
        } finally {
            conn.close();
        }
    }

    /**
     * Fills one ESB_PROCESS_DATA row for process "orders" with no deleted rows; for an IN row the
     * rows read go into INSERT_ROWS, and the job folds them into IN_INSERT_ROWS.
     */
    private static void data(PreparedStatement ps, String id, String instance, String table, int inserted, int updated,
            String way, Timestamp time) throws Exception {
        ps.setString(1, id);
        ps.setString(2, instance);
        ps.setString(3, "orders");
        ps.setString(4, table);
        ps.setInt(5, inserted);
        ps.setInt(6, updated);
        ps.setInt(7, 0);
        ps.setString(8, way);
        ps.setString(9, "erp");
        ps.setTimestamp(10, time);
        ps.execute();
    }

    @Test
    public void theHourlyJobFoldsFinishedHoursAndTheListsAddTheRowsNotYetFolded() throws Exception {
        // The job is run directly with a null context rather than through a scheduler.
        new ProcessDataLogJob().execute(null);

        Connection conn = ConfigTestEnv.connect();
        try {
            ResultSet state = conn.createStatement().executeQuery("SELECT LAST_STAT_END_TIME FROM ESB_DATA_STAT_STATUS");
            state.next();
            // The end time must move past LAST_STAT plus one hour, so at least the hour that holds
            // o1's run has been folded.
            assertTrue(state.getTimestamp(1).getTime() > LAST_STAT.getTime() + 60 * MINUTE);
            ResultSet folded = conn.createStatement().executeQuery(
                    "SELECT IN_INSERT_ROWS, OUT_INSERT_ROWS, OUT_UPDATE_ROWS FROM ESB_DATA_STAT_PROCESS WHERE P_ID='orders'");
            folded.next();
            assertEquals(2, folded.getInt(1));
            assertEquals(2, folded.getInt(2));
            assertEquals(1, folded.getInt(3));
        } finally {
            conn.close();
        }

        IETLProcessLogManager etl = CommInvoker.getLocalService(IETLProcessLogManager.class);
        // A null filter lists every process; the last two arguments ask for the first ten rows.
        PagingResult<ETLBusinessStatisticInfo> business = etl.listBusinessStatisticInfos(FROM, TO, null, 0, 10);
        assertEquals(1, business.getResult().size());
        ETLBusinessStatisticInfo orders = business.getResult().get(0);
        assertEquals("orders flow", orders.getPname());
        // 3 is the 2 folded IN rows plus the 1 row o2 read, which is taken straight from
        // ESB_PROCESS_DATA.
        assertEquals(3, orders.getInInsertCount());
        assertEquals(2, orders.getOutInsertCount());
        assertEquals(1, orders.getOutUpdateCount());

        // One row per table and data way, ORDERS first; its insert count is again 2 folded plus 1
        // unfolded.
        List<ETLTableStatisticInfo> tables = etl.listTableDataStatisticInfos(FROM, TO, 0, 10, null, null).getResult();
        assertEquals(2, tables.size());
        assertEquals("ORDERS", tables.get(0).getTableName());
        assertEquals("IN", tables.get(0).getDataWay());
        assertEquals(3, tables.get(0).getInsertCount());
        assertEquals("ORDERS_COPY", tables.get(1).getTableName());
        assertEquals(1, tables.get(1).getUpdateCount());
    }

    @Test
    public void detailListsCountTheRowsTheyShowAndListAllProcessesWhenNoneIsGiven() throws Exception {
        // One minute before NOW, in the current unfinished hour, so these rows are read unfolded.
        Timestamp ran = new Timestamp(NOW - MINUTE);
        Connection conn = ConfigTestEnv.connect();
        try {
            PreparedStatement instance = conn.prepareStatement("INSERT INTO ESB_MF_INFORMATION (I_ID, P_ID, P_NAME, "
                    + "START_TIME, END_TIME, STATE) VALUES ('t3-i1', 't3-etl', 't3 flow', ?, ?, 'ended')");
            instance.setTimestamp(1, ran);
            instance.setTimestamp(2, ran);
            instance.execute();
            // the instance wrote into the same table twice
            PreparedStatement data = conn.prepareStatement("INSERT INTO ESB_PROCESS_DATA (ID, I_ID, P_ID, TABLE_NAME, "
                    + "INSERT_ROWS, UPDATE_ROWS, DELETE_ROWS, DATA_WAY, PROCESS_SROUCE_NAME, RUN_TIME) VALUES (?,?,?,?,?,?,?,?,?,?)");
            data(data, "t3-d1", "t3-i1", "T3_TABLE", 1, 0, "IN", ran);
            data(data, "t3-d2", "t3-i1", "T3_TABLE", 1, 0, "IN", ran);

            IETLProcessLogManager etl = CommInvoker.getLocalService(IETLProcessLogManager.class);
            // The exact table name "T3_TABLE" gives one row that sums the two inserts, 1 + 1 = 2,
            // and the total count must match that single row rather than the two data rows behind
            // it.
            PagingResult<ETLTableDataLogInfo> table = etl.listTableDataInfosWithExactly(0, 10, FROM, TO, "T3_TABLE", null, null);
            assertEquals(1, table.getResult().size());
            assertEquals(2, table.getResult().get(0).getInsertoperation());
            assertEquals(1, table.getTotalCount());

            List<String> instances = new ArrayList<String>();
            // With a null process, every process's instances are listed, including the one
            // inserted here.
            for (ETLBusinessDataLogInfo info : etl.listBusinessDataInfosWithExactly(0, 10, FROM, TO, null).getResult()) {
                instances.add(info.getIid());
            }
            assertTrue(instances.toString(), instances.contains("t3-i1"));
        } finally {
            // Removes this test's rows so the other test still sees only the "orders" business row
            // and its sums.
            conn.createStatement().execute("DELETE FROM ESB_PROCESS_DATA WHERE I_ID = 't3-i1'");
            conn.createStatement().execute("DELETE FROM ESB_MF_INFORMATION WHERE I_ID = 't3-i1'");
            conn.close();
        }
    }
}
