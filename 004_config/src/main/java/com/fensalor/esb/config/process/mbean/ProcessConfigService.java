/*
 * Schedules a daily statistics job for process data logs and removes it when the service stops. On
 * start, and only when the boolean system property is true, it first makes sure a state row exists
 * in the system database. It then registers a Quartz cron job that runs ProcessDataLogJob, by
 * default at midnight or else at a configured hour:minute:second, and starts the scheduler. The
 * job, trigger and group names are kept in fields so that stopService can delete the same job
 * later.
 */
package com.fensalor.esb.config.process.mbean;

import com.fensalor.esb.base.constant.SQLConstants;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.scheduler.model.JobInfo;
import com.fensalor.esb.base.resource.scheduler.model.QuartzModel;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.process.job.ProcessDataLogJob;
import com.fensalor.net.Muxer;
import com.fensalor.server.Config;
import com.fensalor.service.Service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Process config service.
 */
public class ProcessConfigService extends Service implements ProcessConfigServiceMBean {
    /**
     * This pattern matches the text Timestamp.valueOf accepts, so formatting the current time and
     * parsing it back gives a Timestamp cut to whole seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Read once when the class loads and expected as "H:M:S", for example "2:30:0"; null or empty
     * keeps the midnight default.
     */
    static final String PROCESS_DATA_LOG_EXECUTE_TIME = System.getProperty("com.fensalor.esb.process.data.stat.execute.time");
    /**
     * Boolean.valueOf gives false for null or any text other than "true" (ignoring case), so the
     * job only runs when the property is set to true.
     */
    static final boolean PROCESS_DATA_LOG_EXECUTE_FLAG = Boolean.valueOf(System.getProperty("com.fensalor.esb.process.data.stat.execute"));

    /**
     * Assigned only during job setup, so it stays null when the flag is off; stopService checks
     * for that.
     */
    private Scheduler scheduler;
    private StdSchedulerFactory stdSchedulerFactory;
    private String triggerName;
    private String schedulerGroupName;
    private String jobDetailName;

    /**
     * constructor.
     */
    public ProcessConfigService() {
        super(SERVICE_NAME);
    }

    /**
     * Get the mBean's current instance.
     * @return mBean instance.
     */
    public static ProcessConfigService getInstance() {
        // Looks the running instance up in the server registry by its ObjectName and casts it.
        return (ProcessConfigService) Config.getService(OBJECT_NAME);
    }

    @Override
    protected void startService() throws Exception {
        super.startService();

        if (PROCESS_DATA_LOG_EXECUTE_FLAG) {
            executeStatisticProcessDataLogJob();
        }
    }

    @Override
    protected void stopService() throws Exception {
        // This runs on every stop, whether or not the job was ever scheduled.
        Muxer.getMuxer().unregisterProtocolHandler("MFDEBUG");
        if (scheduler != null) {
            // Only the job is deleted; the scheduler itself is not shut down here.
            if (!scheduler.isShutdown()) {
                scheduler.deleteJob(jobDetailName, schedulerGroupName);
            }
            // Clearing the reference makes a second stop skip the deletion.
            scheduler = null;
        }
    }

    /**
     * Setup must finish before start, because the scheduler field is assigned during setup; if
     * setup throws, start is never reached.
     */
    private void executeStatisticProcessDataLogJob() throws ESBException {
        //初始化工作
        initialStatisticProcessDataLogJob();
        try {
            scheduler.start();
        } catch (SchedulerException e) {
            throw new ESBException(ExceptionCode.MONITOR, "Start statistic process data log job failed.", e);
        }
    }

    private void initialStatisticProcessDataLogJob() throws ESBException {
        //设置任务触发器
        triggerName = this.hashCode() + "_trigger";
        schedulerGroupName = this.hashCode() + "_Group";
        jobDetailName = this.hashCode() + "_ProcessDataLogJob";
        stdSchedulerFactory = new StdSchedulerFactory();
        // Fires every day at 00:00:00 when no execution time is configured.
        String cronExpression = "0 0 0 * * ?";
        QuartzModel quartzModel = new QuartzModel(cronExpression, JobInfo.ExprType.TIMING);
        quartzModel.setEveryDay(true);
        //如果配置了执行时间（时:分:秒），则按该时间生成cron表达式
        if (!StringUtil.isNullOrEmpty(PROCESS_DATA_LOG_EXECUTE_TIME)) {
            // "2:30:0" splits into 2, 30 and 0. Fewer than three fields, or a non-numeric field,
            // throws a runtime exception here, outside the try, so it is not wrapped as an
            // ESBException.
            String[] dateTimeFields = PROCESS_DATA_LOG_EXECUTE_TIME.split(":");
            quartzModel.setDefineStartHour(Integer.valueOf(dateTimeFields[0]));
            quartzModel.setDefineStartMinute(Integer.valueOf(dateTimeFields[1]));
            quartzModel.setDefineStartSecond(Integer.valueOf(dateTimeFields[2]));
            cronExpression = quartzModel.getCronExpression();
        }

        // The state row is ensured before the job is scheduled. Any failure in this block,
        // including the database check, is wrapped as an ESBException.
        try {
            //初始化流程日志状态
            initialProcessDataLogState();
            scheduler = stdSchedulerFactory.getScheduler();
            JobDetail jobDetail = new JobDetail(jobDetailName, schedulerGroupName, ProcessDataLogJob.class);
            // The CronTrigger constructor parses the expression and fails on an invalid one, which
            // the catch below wraps.
            CronTrigger trigger = new CronTrigger(triggerName, schedulerGroupName, cronExpression);
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (Exception e) {
            throw new ESBException(ExceptionCode.MONITOR, "Initial statistic process data log job failed.", e);
        }
    }

    /**
     * 初始化流程日志状态
     *
     * @throws ESBException 抛出的异常
     */
    private void initialProcessDataLogState() throws ESBException {
        //判断状态记录是否存在
        if (!isExist()) {
            //获取当前服务器日期和时间
            recordProcessDataLogState(Timestamp.valueOf(dateFormat.format(System.currentTimeMillis())));
        }
    }

    /**
     * 判断状态记录是否存在
     *
     * @return 判断结果
     * @throws ESBException 抛出的异常
     */
    private boolean isExist() throws ESBException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            conn = DataSourceUtil.getSysConnection();
            ps = conn.prepareStatement(SQLConstants.QUERY_STATISTIC_STATE_SQL);
            rs = ps.executeQuery();
            // Any returned row counts as existing; the row's content is not examined.
            return rs.next();
        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR, "Invoke IsExist error while execute sql:" + SQLConstants.QUERY_STATISTIC_STATE_SQL, e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR, "Invoke IsExist error while get connection.", e);
        } finally {
            // Runs on success and on failure alike, so the connection is released even when the
            // query throws.
            JDBCUtil.close(rs, ps, conn);
        }
    }

    /**
     * 记录数据统计日志状态
     *
     * @param currentTime 当前时间
     * @throws ESBException 抛出的异常
     */
    private void recordProcessDataLogState(Timestamp currentTime) throws ESBException {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = DataSourceUtil.getSysConnection();
            ps = conn.prepareStatement(SQLConstants.STATISTIC_LOG_STATE_INSERT_SQL);
            // The first parameter is always the integer 1 and the second is the timestamp passed
            // in.
            ps.setInt(1, 1);
            ps.setTimestamp(2, currentTime);
            ps.execute();
        } catch (SQLException e) {
            throw new ESBException(ExceptionCode.MONITOR, "recordProcessDataLogState error while executing sql:" + SQLConstants.STATISTIC_LOG_STATE_INSERT_SQL, e);
        } catch (ESBException e) {
            throw new ESBException(ExceptionCode.MONITOR, "recordProcessDataLogState error while get db connection", e);
        } finally {
            JDBCUtil.close(ps, conn);
        }
    }
}
