/*
 * Checks IProcessLogManager's paged instance logs and per-process statistics over
 * ESB_MF_INFORMATION. The class setup seeds the instances once and looks up the shared manager.
 * The first two tests only read, while the third adds three instances of its own and deletes them
 * in a finally block, so that the two-process counts expected by the others hold in any test
 * order.
 */
package com.fensalor.esb.config.process.monitor;

import static org.junit.Assert.assertEquals;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.monitor.IProcessLogManager;
import com.fensalor.esb.base.resource.process.model.log.ProcessLogInfo;
import com.fensalor.esb.base.resource.process.model.log.ProcessStasticLogInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.config.ConfigTestEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process monitor's log pages and statistics over the instance log ESB_MF_INFORMATION, as the
 * console asks IProcessLogManager for them: five instances of "orders" (three ended, two failed,
 * one minute apart) and one of "invoices".
 */
public class ProcessLogManagerTest {

    private static final long MINUTE = 60 * 1000L;

    /**
     * Whole seconds only, so the derived start times carry no milliseconds.
     */
    private static final long NOW = System.currentTimeMillis() / 1000 * 1000;

    /**
     * The window runs from an hour back to a minute ahead, and it holds every seeded start time (9
     * to 1 minutes back).
     */
    private static final Timestamp FROM = new Timestamp(NOW - 60 * MINUTE);

    private static final Timestamp TO = new Timestamp(NOW + MINUTE);

    /**
     * Looked up once in setUp after the rows are written, and shared by every test.
     */
    private static IProcessLogManager logs;

    @BeforeClass
    public static void setUp() throws Exception {
        ConfigTestEnv.start();
        ConfigTestEnv.loadTables("ESB_MF_INFORMATION");
        Connection conn = ConfigTestEnv.connect();
        try {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO ESB_MF_INFORMATION "
                    + "(I_ID, P_ID, P_NAME, START_TIME, END_TIME, STATE, RUNTIME_EXCEPTION) VALUES (?,?,?,?,?,?,?)");
            for (int i = 1; i <= 5; i++) {
                // Even numbers fail, so o2 and o4 are "exception" with "timeout" and o1, o3 and o5
                // are "ended"; o1 starts 9 minutes back and o5 5 minutes back, which makes o5 the
                // newest.
                boolean failed = i % 2 == 0;
                insert(ps, "o" + i, "orders", new Timestamp(NOW - (10 - i) * MINUTE), failed ? "exception" : "ended",
                        failed ? "timeout" : null);
            }
            // Starts at the same time as o5, but under another process, so it shows up only in the
            // statistics across processes.
            insert(ps, "v1", "invoices", new Timestamp(NOW - 5 * MINUTE), "ended", null);
        } finally {
            conn.close();
        }
        logs = CommInvoker.getLocalService(IProcessLogManager.class);
    }

    /**
     * Writes one instance whose name is the process id plus " flow" and which ends one second
     * after it starts.
     */
    private static void insert(PreparedStatement ps, String instance, String process, Timestamp start, String state,
            String exception) throws Exception {
        ps.setString(1, instance);
        ps.setString(2, process);
        ps.setString(3, process + " flow");
        ps.setTimestamp(4, start);
        ps.setTimestamp(5, new Timestamp(start.getTime() + 1000));
        ps.setString(6, state);
        ps.setString(7, exception);
        ps.execute();
    }

    @Test
    public void instanceLogsArePagedNewestFirstWithTheTotalOfAllPages() throws Exception {
        // Arguments are process, state (null means any), page index, page size and window; page 0
        // of size 2 holds o5 and o4, while the total counts all 5 instances.
        PagingResult<ProcessLogInfo> first = logs.getLogInfos("orders", null, 0, 2, FROM, TO);
        assertEquals(5, first.getTotalCount());
        assertEquals(2, first.getResult().size());
        assertEquals("o5", first.getResult().get(0).getProcessInstanceId());
        assertEquals("o4", first.getResult().get(1).getProcessInstanceId());
        assertEquals("timeout", first.getResult().get(1).getRuntimeException());

        // The third argument is a page index, not a row offset: page 2 of size 2 starts at the
        // fifth row, o1, and holds only that row.
        List<ProcessLogInfo> last = logs.getLogInfos("orders", null, 2, 2, FROM, TO).getResult();
        assertEquals(1, last.size());
        assertEquals("o1", last.get(0).getProcessInstanceId());

        // Filtering on state "exception" leaves o2 and o4.
        PagingResult<ProcessLogInfo> failed = logs.getLogInfos("orders", "exception", 0, 10, FROM, TO);
        assertEquals(2, failed.getTotalCount());
        assertEquals("exception", failed.getResult().get(0).getState());
    }

    @Test
    public void statisticsCountEndedAndFailedInstancesPerProcess() throws Exception {
        // One row per process, two in all; "orders" comes second, with its 3 ended and 2 failed
        // instances out of 5.
        PagingResult<ProcessStasticLogInfo> page = logs.getStasticLogInfos(FROM, TO, null, null, 0, 10);
        assertEquals(2, page.getTotalCount());
        ProcessStasticLogInfo orders = page.getResult().get(1);
        assertEquals("orders", orders.getProcessId());
        assertEquals(3, orders.getNormalCount());
        assertEquals(2, orders.getExceptionCount());
        assertEquals(5, orders.getTotalCount());

        // The filter "ORD" still yields one group, although neither id nor name contains it in
        // that case.
        assertEquals(1, logs.getStasticLogInfos(FROM, TO, "ORD", null, 0, 10).getTotalCount());
        // The count call agrees with the total of the list over the same filters.
        assertEquals(2, logs.getStasticLogInfoCounts(FROM, TO, null, null));
    }

    @Test
    public void statisticsAddUpAProcessRunUnderTwoNames() throws Exception {
        Connection conn = ConfigTestEnv.connect();
        try {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO ESB_MF_INFORMATION "
                    + "(I_ID, P_ID, P_NAME, START_TIME, END_TIME, STATE, RUNTIME_EXCEPTION) VALUES (?,?,?,?,?,?,?)");
            // Three ended instances, started 1, 2 and 3 minutes back.
            for (int i = 1; i <= 3; i++) {
                insert(ps, "t3-r" + i, "t3-renamed", new Timestamp(NOW - i * MINUTE), "ended", null);
            }
            // the flow was renamed after its first two instances
            conn.createStatement().execute("UPDATE ESB_MF_INFORMATION SET P_NAME = 't3 new name' WHERE I_ID = 't3-r3'");

            // The row is grouped by process id, so both names count toward one group with all 3
            // instances.
            ProcessStasticLogInfo renamed = logs.getStasticLogInfos(FROM, TO, "t3-renamed", null, 0, 10).getResult().get(0);
            assertEquals(3, renamed.getNormalCount());
            assertEquals(3, renamed.getTotalCount());
        } finally {
            // Removes the added process so the other tests still see exactly two.
            conn.createStatement().execute("DELETE FROM ESB_MF_INFORMATION WHERE P_ID = 't3-renamed'");
            conn.close();
        }
    }
}
