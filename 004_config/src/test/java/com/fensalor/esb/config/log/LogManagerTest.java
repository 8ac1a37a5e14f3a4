/*
 * Every test first runs JobTestEnv.start and then empties ESB_OPERATION_LOG, ESB_DOMAIN_LOG and
 * EDA_SCHEDULE_LOG, so each count it checks covers only the rows that test wrote. Operation log
 * entries are written through ESBLogger, while domain and schedule log rows are inserted with
 * plain JDBC on a connection from ConfigTestEnv.connect. The rows are then read back through the
 * managers that CommInvoker returns. The clearing test also starts LogClearService, changes and
 * starts one clearing job, fires it at once through Quartz, and polls the table until the job has
 * run.
 */
package com.fensalor.esb.config.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.logging.model.LogJobInfo;
import com.fensalor.esb.base.monitor.IDomainLogManager;
import com.fensalor.esb.base.monitor.ILogClearConfigManager;
import com.fensalor.esb.base.monitor.IOperationLogManager;
import com.fensalor.esb.base.monitor.model.DomainLogInfo;
import com.fensalor.esb.base.monitor.model.OperationLogInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.esb.config.helper.JobTestEnv;
import com.fensalor.esb.config.log.mbean.LogClearService;
import com.fensalor.server.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The operation log (ESB_OPERATION_LOG, written by ESBLogger as the managers work), the domain log
 * (ESB_DOMAIN_LOG) and the daily clearing of old logs (ILogClearConfigManager, started by
 * LogClearService from config/log-manager-job.xml), as a console reaches them through CommInvoker.
 */
public class LogManagerTest {

    /**
     * One day in milliseconds, 86,400,000. The long literal keeps products such as 31 * DAY
     * (2,678,400,000) from overflowing int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void setUp() throws Exception {
        // Start the environment first, so the tables below exist before they are emptied.
        JobTestEnv.start();
        Connection conn = ConfigTestEnv.connect();
        try {
            // Emptied before each test, so totals such as 3 do not depend on rows left behind by
            // other tests or earlier runs.
            for (String table : new String[] {"ESB_OPERATION_LOG", "ESB_DOMAIN_LOG", "EDA_SCHEDULE_LOG"}) {
                conn.createStatement().execute("DELETE FROM " + table);
            }
        } finally {
            conn.close();
        }
    }

    @Test
    public void listsAndQueriesTheOperationLog() throws Exception {
        // Three entries are written in this order. The assertions below expect the newest one,
        // "deleted", to come first.
        ESBLogger.log(OperationType.COMMIT, "orders_ds", "orders_ds", ResourceType.DATASOURCE, "created");
        ESBLogger.log(OperationType.COMMIT, "orders_ds", "orders_ds", ResourceType.DATASOURCE, "updated");
        ESBLogger.log(OperationType.DELETE, "orders_ds", "orders_ds", ResourceType.DATASOURCE, "deleted");
        IOperationLogManager log = CommInvoker.getLocalService(IOperationLogManager.class);

        // A page of two rows from offset 0. The total count still reports all three entries, not
        // just the rows on this page.
        PagingResult<OperationLogInfo> page = log.listOperationLogs(0, 2);
        assertEquals(3, page.getTotalCount());
        assertEquals("deleted", page.getResult().get(0).getDetail());
        // The entries are expected under the user name admin.
        assertEquals("admin", page.getResult().get(0).getUserName());
        OperationLogInfo deletes = new OperationLogInfo();
        deletes.setOperationTypes(Arrays.asList("DELETE"));
        // The filter combines the DELETE type with resource id ORDERS in upper case, against
        // entries logged as orders_ds, and expects exactly the one delete. The null bounds put no
        // limit on time.
        deletes.setResourceId("ORDERS");
        assertEquals(1, log.queryListOperationLogs(deletes, null, null, 0, 10).getTotalCount());
    }

    @Test
    public void listsAndQueriesTheDomainLog() throws Exception {
        Connection conn = ConfigTestEnv.connect();
        try {
            // Every row gets domain 'east', and the row's third value serves as both node name and
            // router name.
            PreparedStatement insert = conn.prepareStatement("INSERT INTO ESB_DOMAIN_LOG (LOG_ID, OPERATION_TYPE, "
                    + "OPERATION_TIME, DOMAIN_NAME, NODE_NAME, ROUTER_NAME) VALUES (?, ?, ?, 'east', ?, ?)");
            Object[][] rows = {{1, "ADD_SERVER", "node-a"}, {2, "ADD_AGENT", "agent-b"}, {3, "DELETE_AGENT", "agent-b"}};
            for (Object[] row : rows) {
                insert.setInt(1, (Integer) row[0]);
                insert.setString(2, (String) row[1]);
                // Each row is dated one day ago plus its id in seconds. Row 3 is then the newest,
                // 3000 ms after the one-day mark, and row 1 is the oldest.
                insert.setTimestamp(3, new Timestamp(System.currentTimeMillis() - DAY + (Integer) row[0] * 1000L));
                insert.setString(4, (String) row[2]);
                insert.setString(5, (String) row[2]);
                insert.execute();
            }
        } finally {
            conn.close();
        }
        IDomainLogManager log = CommInvoker.getLocalService(IDomainLogManager.class);

        PagingResult<DomainLogInfo> page = log.listDomainLogs(0, 10);
        assertEquals(3, page.getTotalCount());
        // Newest first: row 3 (DELETE_AGENT, agent-b) is expected at the head of the list.
        assertEquals("agent-b", page.getResult().get(0).getNodeName());
        DomainLogInfo agents = new DomainLogInfo();
        // Node filter AGENT with types ADD_AGENT or ADD_SERVER. Row 1 has a matching type but its
        // node is node-a, and row 3 is agent-b but DELETE_AGENT, so only row 2 is expected to
        // match.
        agents.setNodeName("AGENT");
        agents.setOperationTypes(Arrays.asList("ADD_AGENT", "ADD_SERVER"));
        // The window runs from two days ago to now, which covers all three rows, each about one
        // day old. The count therefore depends only on the node and type filters.
        assertEquals(1, log.queryListDomainLogs(agents, new Timestamp(System.currentTimeMillis() - 2 * DAY),
                new Timestamp(System.currentTimeMillis()), 0, 10).getTotalCount());
    }

    @Test
    public void logClearingRemovesOnlyWhatIsOlderThanTheSetting() throws Exception {
        // One row on each side of the 30-day setting used below: 31 days old should be removed, 29
        // days old should stay.
        insertScheduleLog("old", 31);
        insertScheduleLog("recent", 29);
        // The service must be started before the manager's job list is read below.
        new LogClearService().start();
        ILogClearConfigManager clearing = CommInvoker.getLocalService(ILogClearConfigManager.class);
        // Index 2 is expected to be the schedule log's job, and the next assertion fails clearly
        // if the list order differs.
        LogJobInfo schedule = clearing.getInfoList().getListJobInfos().get(2);
        assertEquals(CategoryType.SCHEDULE, schedule.getResourceType());
        schedule.setDays(30);
        schedule.setStartTime("03:15");
        schedule.setNeedStart(true);

        // Starting the job saves the changed settings, which the file check below reads back.
        clearing.startLogClearJob(schedule);
        try {
            String settings = new String(Files.readAllBytes(Config.getFile("config/log-manager-job.xml").toPath()),
                    StandardCharsets.UTF_8);
            assertTrue(settings, settings.contains("<start-time>03:15</start-time>"));
            // the job as its daily trigger runs it
            new StdSchedulerFactory().getScheduler().triggerJob("SCHEDULE_jobDetail", "logJobGroupName");
            // The triggered job runs on a Quartz thread, so the test polls every 100 ms for up to
            // 20 s until the row "old" is gone. The assertion after the loop reports whatever
            // remains.
            long end = System.currentTimeMillis() + 20000;
            while (scheduleLogIds().contains("old") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertEquals("[recent]", scheduleLogIds());
        } finally {
            // Runs whatever the assertions did: the flag is cleared on the same object passed to
            // stopLogClearJob.
            schedule.setNeedStart(false);
            clearing.stopLogClearJob(schedule);
        }
    }

    /**
     * Each row gets the fixed job id 'j1' and an invoke time daysAgo days back. For daysAgo = 31
     * that is 2,678,400,000 ms before now.
     */
    private static void insertScheduleLog(String id, int daysAgo) throws Exception {
        Connection conn = ConfigTestEnv.connect();
        try {
            PreparedStatement insert = conn.prepareStatement("INSERT INTO EDA_SCHEDULE_LOG (ID, JOB_ID, INVOKE_TIME) VALUES (?, 'j1', ?)");
            insert.setString(1, id);
            insert.setTimestamp(2, new Timestamp(System.currentTimeMillis() - daysAgo * DAY));
            insert.execute();
        } finally {
            conn.close();
        }
    }

    /**
     * Returns the ids sorted as "[a, b]", and "[]" for an empty table. A separator is added only
     * once something follows "[", so rows old and recent give "[old, recent]".
     */
    private static String scheduleLogIds() throws Exception {
        Connection conn = ConfigTestEnv.connect();
        try {
            ResultSet rs = conn.createStatement().executeQuery("SELECT ID FROM EDA_SCHEDULE_LOG ORDER BY ID");
            StringBuilder ids = new StringBuilder("[");
            while (rs.next()) {
                ids.append(ids.length() > 1 ? ", " : "").append(rs.getString(1));
            }
            return ids.append("]").toString();
        } finally {
            conn.close();
        }
    }
}
