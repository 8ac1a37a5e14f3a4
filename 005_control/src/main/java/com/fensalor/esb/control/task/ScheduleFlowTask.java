/*
 * A Quartz job that starts or stops the process named in the merged job data map and then reports
 * the outcome as a schedule log event. A case-insensitive match of Operation_Name against the Run
 * or Stop key chooses startProcess or stopProcess. Any other operation does nothing but is still
 * reported as a success. On failure the message is recorded and the error is rethrown as a
 * JobExecutionException, and the finally block sends the event on both paths.
 */
package com.fensalor.esb.control.task;

import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.eda.persistence.schedule.model.ScheduleEvent;
import com.fensalor.esb.base.resource.scheduler.model.JobInfo;
import com.fensalor.esb.base.resource.scheduler.model.ScheduleOperation;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.control.manager.ProcessControlManager;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 调度任务类
 *
 */
public class ScheduleFlowTask implements Job {

    private static final Logger logger = Logger.getLogger(ScheduleFlowTask.class.getName());

    // 是否发送EDA执行日志
    private boolean isLog = true;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        if (logger.isLoggable(Level2.DEBUG)) {
            logger.debug("调度执行！");
        }
        // The merged map combines job and trigger data, so either can supply Service_ID and
        // Operation_Name.
        JobDataMap map = context.getMergedJobDataMap();
        // 执行错误消息
        String exceptionMsg = "";
        try {
            String serviceID = (String) map.get("Service_ID");
            String operationName = (String) map.get("Operation_Name");
            // 立即执行
            if (ScheduleOperation.Run.getKey().equalsIgnoreCase(operationName)) {
                new ProcessControlManager().startProcess(serviceID);
            } else if (ScheduleOperation.Stop.getKey().equalsIgnoreCase(operationName)) {// 停止执行
                new ProcessControlManager().stopProcess(serviceID);
            }
        } catch (Throwable e) {
            // The fallback to toString when the message is null or empty guarantees a non-empty
            // text, so any failure is reported with flag "y".
            exceptionMsg = StringUtil.isNullOrEmpty(e.getMessage()) ? e.toString() : e.getMessage();
            throw new JobExecutionException(e);
        } finally {
            // isLog is always true here, so an event is sent after every execution.
            if (Boolean.valueOf(isLog)) {
                sendEDA(map, exceptionMsg);
            }
        }
    }

    /**
     * 发送EDA数据
     *
     * @param map 任务数据
     * @param exceptionMsg 执行错误消息
     */
    private void sendEDA(JobDataMap map, String exceptionMsg) {
        try {
            // The service type is always PROCESS, whatever the job data holds.
            JobInfo.ServiceType serviceType = JobInfo.ServiceType.PROCESS;
            String serviceID = (String) map.get("Service_ID");
            String serviceName = (String) map.get("Service_Name");
            // 任务ID
            String jobID = map.getString("Job_ID");
            String jobName = map.getString("Job_Name");
            String failedFlag = "";
            if (!StringUtil.isNullOrEmpty(exceptionMsg)) {
                failedFlag = "y";// 失败
            } else {
                failedFlag = "n";// 成功
            }
            // 封装EDA数据对象
            ScheduleEvent event = new ScheduleEvent();
            event.getCategory().setSecond("EXECUTE");
            event.getCategory().setThird("LOG");
            event.getEdaScheduleLog().setServiceId(serviceID);
            event.getEdaScheduleLog().setServiceType(serviceType.name());
            event.getEdaScheduleLog().setJobName(jobName);
            event.getEdaScheduleLog().setJobId(jobID);
            event.getEdaScheduleLog().setServiceName(serviceName);
            event.getEdaScheduleLog().setFailedMsg(exceptionMsg);
            event.getEdaScheduleLog().setFailedFlag(failedFlag);

            // 发送给总线
            InterfaceManager.getDefault().getConfigurationServer().getSchedulerConfigManager().sendEDA(event);
        } catch (Exception e) {
            logger.error("", e);
        }

    }
}
