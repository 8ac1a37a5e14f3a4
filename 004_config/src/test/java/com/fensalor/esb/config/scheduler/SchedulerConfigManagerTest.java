/*
 * Checks ISchedulerConfigManager's deploy, start, update, stop and undeploy of schedules, its
 * refusal of job files it must not or cannot write, and the schedule log that
 * IScheduleLogConfigManager pages. Before each test the environment is started, EDA_SCHEDULE_LOG
 * is emptied and the manager is looked up. Runs reach the log asynchronously, so the log test
 * polls before it asserts.
 */
package com.fensalor.esb.config.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.eda.persistence.schedule.model.ScheduleEvent;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.scheduler.ISchedulerConfigManager;
import com.fensalor.esb.base.resource.scheduler.log.IScheduleLogConfigManager;
import com.fensalor.esb.base.resource.scheduler.model.JobInfo;
import com.fensalor.esb.base.resource.scheduler.model.log.EDAScheduleLog;
import com.fensalor.esb.base.resource.scheduler.model.log.ScheduleStasticLogInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.esb.config.helper.JobTestEnv;
import com.fensalor.server.Config;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;

/**
 * Schedules as a console keeps them (ISchedulerConfigManager through CommInvoker: one
 * resources/schedule/&lt;id&gt;.job each, the control centre told of each change), and the log of
 * their runs: a run's ScheduleEvent travels through the EDA channel of config/eda.xml and ends as a
 * row of EDA_SCHEDULE_LOG, which IScheduleLogConfigManager pages.
 */
public class SchedulerConfigManagerTest {

    private ISchedulerConfigManager scheduler;

    @Before
    public void setUp() throws Exception {
        JobTestEnv.start();
        Connection conn = ConfigTestEnv.connect();
        try {
            // Emptied before each test, so counts and pages see only that test's runs.
            conn.createStatement().execute("DELETE FROM EDA_SCHEDULE_LOG");
        } finally {
            conn.close();
        }
        scheduler = CommInvoker.getLocalService(ISchedulerConfigManager.class);
    }

    @Test
    public void deploysActivatesStopsAndRemovesASchedule() throws Exception {
        // Two schedules, where "10" runs at 02:00 and "9" at 03:00; after the deploy, "10" has its
        // own job file.
        scheduler.deploy(job("10", "0 0 2 * * ?"));
        scheduler.deploy(job("9", "0 0 3 * * ?"));
        File file = Config.getFile("resources/schedule/10.job");
        assertTrue(file.exists());
        // The listing puts "9" first, although "10" was deployed first.
        assertEquals("9", scheduler.listJobInfos().get(0).getId());

        scheduler.startSchedule("10");
        // JobTestEnv records each call to the control centre; starting sends the schedule's
        // JobInfo as text after "startSchedule ".
        assertTrue(JobTestEnv.CONTROL_CENTRE_CALLS.contains("startSchedule " + scheduler.lookupJobInfo("10")));
        assertTrue(scheduler.lookupJobInfo("10").isActive());
        // Only "10" is active, and the helper marks every job to start with the ESB, so it heads
        // this list.
        assertEquals("10", scheduler.listActivedAndStartWithESBJobInfos().get(0).getId());
        // a redeploy keeps the schedule active
        scheduler.update(job("10", "0 30 2 * * ?"));
        assertTrue(scheduler.lookupJobInfo("10").isActive());
        // A separately created SchedulerConfigManager also reports the new cron, so the update is
        // not held only by the service looked up through CommInvoker.
        assertEquals("0 30 2 * * ?", new SchedulerConfigManager().lookupJobInfo("10").getCronExpression());

        scheduler.stopSchedule("10");
        // Stopping clears the active flag as seen by a fresh manager as well.
        assertFalse(new SchedulerConfigManager().lookupJobInfo("10").isActive());
        scheduler.undeploy("10");
        scheduler.undeploy("9");
        // Undeploying removes the job file and the lookup, and the control centre is told
        // "undeploy 10".
        assertFalse(file.exists());
        assertNull(scheduler.lookupJobInfo("10"));
        assertTrue(JobTestEnv.CONTROL_CENTRE_CALLS.contains("undeploy 10"));
    }

    @Test
    public void aJobWhoseFileWouldLieOutsideTheScheduleFolderIsRefused() throws Exception {
        try {
            // The id "../esb" would put the file at resources/schedule/../esb.job, that is
            // resources/esb.job, so the deploy must throw ESBException and write nothing there.
            scheduler.deploy(job("../esb", "0 0 2 * * ?"));
            fail("a job file was written outside resources/schedule");
        } catch (ESBException expected) {
        }
        assertFalse(Config.getFile("resources/esb.job").exists());
    }

    @Test
    public void aJobWhoseFileCannotBeWrittenIsRefusedAndNotKept() throws Exception {
        File blocked = Config.getFile("resources/schedule/11.job");
        // A folder at the job file's path makes writing the file fail; the finally block removes
        // the folder again.
        blocked.mkdirs();
        try {
            scheduler.deploy(job("11", "0 0 2 * * ?"));
            fail("the job file is a folder, so the job was not saved");
        } catch (ESBException expected) {
        } finally {
            blocked.delete();
        }
        // The failed deploy must not leave the job registered.
        assertNull(scheduler.lookupJobInfo("11"));
    }

    @Test
    public void aRunOfAScheduleEndsInTheScheduleLog() throws Exception {
        // The event's log part carries job, service and failure flag "n"; these are the values the
        // log query filters on.
        ScheduleEvent run = new ScheduleEvent();
        run.getEdaScheduleLog().setJobId("10");
        run.getEdaScheduleLog().setJobName("nightly");
        run.getEdaScheduleLog().setServiceId("p-orders");
        run.getEdaScheduleLog().setServiceType("PROCESS");
        run.getEdaScheduleLog().setFailedFlag("n");

        // Delivery goes through the EDA channel, so the row appears later rather than on return.
        scheduler.sendEDA(run);

        IScheduleLogConfigManager log = CommInvoker.getLocalService(IScheduleLogConfigManager.class);
        Timestamp from = new Timestamp(System.currentTimeMillis() - 60000);
        Timestamp to = new Timestamp(System.currentTimeMillis() + 60000);
        long end = System.currentTimeMillis() + 20000;
        // Polls every 100 ms for up to 20 s until a row for job "10" exists; the null filters
        // match any service and flag.
        while (log.getScheduleLogInfoCounts(from, to, null, "10", null) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // Filtering on service, job and flag finds exactly the one run.
        PagingResult<EDAScheduleLog> page = log.listScheduleLogInfos(0, 10, from, to, "p-orders", "10", "n");
        assertEquals(1, page.getTotalCount());
        assertEquals("nightly", page.getResult().get(0).getJobName());
    }

    @Test
    public void theRunSummaryCountsAsManyGroupsAsItLists() throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        Connection conn = ConfigTestEnv.connect();
        try {
            // two schedules of the same name calling the same service
            PreparedStatement insert = conn.prepareStatement("INSERT INTO EDA_SCHEDULE_LOG (ID, SERVICE_ID, SERVICE_NAME, "
                    + "JOB_ID, JOB_NAME, INVOKE_TIME, FAILED_FLAG) VALUES (?, 'p-orders', 'orders', ?, 't3-nightly', ?, 'n')");
            // Same job name and service, but job ids t3-1 and t3-2.
            for (String jobId : new String[] {"t3-1", "t3-2"}) {
                insert.setString(1, "run-" + jobId);
                insert.setString(2, jobId);
                insert.setTimestamp(3, now);
                insert.execute();
            }
            IScheduleLogConfigManager log = CommInvoker.getLocalService(IScheduleLogConfigManager.class);
            PagingResult<ScheduleStasticLogInfo> summary = log.listScheduleStasticLogInfos(
                    new Timestamp(now.getTime() - 60000), new Timestamp(now.getTime() + 60000), "t3-nightly", null, 0, 10);
            // The summary lists the two job ids as two groups, and its total must equal the number
            // of groups listed, not the number of raw rows or a count grouped by name alone.
            assertEquals(2, summary.getResult().size());
            assertEquals(2, summary.getTotalCount());
        } finally {
            // Removes the rows, although setUp empties the table before each test anyway.
            conn.createStatement().execute("DELETE FROM EDA_SCHEDULE_LOG WHERE JOB_NAME = 't3-nightly'");
            conn.close();
        }
    }

    /**
     * Builds a PROCESS schedule for service "p-orders" that starts with the ESB; only id, name and
     * cron differ between jobs.
     */
    private static JobInfo job(String id, String cron) {
        JobInfo job = new JobInfo();
        job.setId(id);
        job.setName("job " + id);
        job.setCronExpression(cron);
        job.setServiceId("p-orders");
        job.setServiceName("orders");
        job.setServiceType(JobInfo.ServiceType.PROCESS);
        job.setStartupWithESB(true);
        return job;
    }
}
