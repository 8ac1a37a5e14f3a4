/*
 * Keeps job definitions as XML .job files in the schedule directory under the Fensalor home,
 * mirrored in a map keyed by job id that is loaded once at construction. Update, undeploy, start
 * and stop first call the control center's scheduler control manager and only then change the
 * files and the map. An IOException from that call therefore leaves local state untouched. Every
 * file read and write takes the shared lock, while map reads do not. A redeploy keeps a job's
 * active flag, and start and stop flip it in both the file and the map.
 */
package com.fensalor.esb.config.scheduler;

import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.eda.persistence.schedule.ScheduleEventSender;
import com.fensalor.esb.base.eda.persistence.schedule.model.ScheduleEvent;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.scheduler.ISchedulerConfigManager;
import com.fensalor.esb.base.resource.scheduler.ISchedulerControlManager;
import com.fensalor.esb.base.resource.scheduler.model.JobInfo;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;
import com.fensalor.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

public class SchedulerConfigManager implements ISchedulerConfigManager {
    public static final String SERVICE_NAME = "ESBScheduler";
    public static final String SCHEDULE_DIR = "resources/schedule";

    public static final String JOB_SUFFIX = ".job";

    private static final Logger logger = Logger.getLogger(SchedulerConfigManager.class.getName());

    /**
     * Job definitions by job id; init, deploy and undeploy add or remove entries, changeActive
     * changes their flag in place, and readers use the map without the lock.
     */
    private Map<String, JobInfo> jobDefinitions =
            new ConcurrentHashMap<String, JobInfo>();

    //用于保证调度文件读写的串行化
    private Object lock = new Object();

    public SchedulerConfigManager() {
        init();
    }

    private void init() {
        synchronized (lock) {
            // A missing directory is created and leaves the map empty; otherwise every file whose
            // name ends in .job is unmarshalled.
            File rootFile = new File(Config.getFensalorHome(), SCHEDULE_DIR);

            if (!rootFile.exists()) {
                rootFile.mkdirs();
            } else {
                //加载持久化信息
                File[] jobFiles = rootFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(JOB_SUFFIX);
                    }
                });

                JobInfo jobInfo = null;

                for (File file : jobFiles) {
                    try {
                        jobInfo = JAXBUtil.unmarshToObjBinding(JobInfo.class, file);
                    } catch (JAXBException e) {
                        logger.error(file.getPath(), e);
                    }

                    // A result with a null or empty id is not added, and entries are keyed by the
                    // id inside the file rather than by the file name.
                    if (jobInfo == null ||
                            StringUtil.isNullOrEmpty(jobInfo.getId())) {
                        continue;
                    }

                    jobDefinitions.put(jobInfo.getId(), jobInfo);
                }
            }
        }
    }

    @Override
    public JobInfo lookupJobInfo(String jobId) throws ESBException {
        return jobDefinitions.get(jobId);
    }

    @Override
    public List<JobInfo> listJobInfos() throws ESBException {
        // Ids are sorted as numbers, so "2" comes before "10"; each id must parse as a long, or
        // Long.valueOf throws NumberFormatException.
        Set<String> keySet = jobDefinitions.keySet();
        List<String> list = new ArrayList<String>(keySet);
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if (Long.valueOf(o1) > Long.valueOf(o2)) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        List<JobInfo> jobInfoList = new ArrayList<JobInfo>(list.size());
        for (String key : list) {
            jobInfoList.add(jobDefinitions.get(key));
        }

        return jobInfoList;
    }

    @Override
    public void deploy(JobInfo jobInfo) throws ESBException {
        // The id, cron expression and service id must all be non-empty before anything is written.
        checkJobInfo(jobInfo);

        // A redeploy keeps the active flag of the stored definition, so changing a job's details
        // neither starts nor stops it.
        if (jobDefinitions.containsKey(jobInfo.getId())) {
            boolean isActive = jobDefinitions.get(jobInfo.getId()).isActive();
            jobInfo.setActive(isActive);
        }

        synchronized (lock) {
            File rootFile = new File(Config.getFensalorHome(), SCHEDULE_DIR);

            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }

            // Ids whose file would not sit directly in the schedule directory are rejected before
            // writing.
            File jobFile = resolveJobFile(rootFile, jobInfo.getId());
            if (jobFile == null) {
                throw new ESBException(ExceptionCode.CONF_SCHEDULE, "JobInfo's ID is invalid: " + jobInfo.getId());
            }
            try {
                // A marshalling failure is raised, and the in-memory definition stays as it was.
                JAXBUtil.marshToXmlBinding(JobInfo.class, jobInfo, jobFile);
            } catch (JAXBException e) {
                logger.error(jobInfo.getId(), e);
                throw new ESBException(ExceptionCode.CONF_SCHEDULE, e);
            }
        }

        // The map is updated only after the file write succeeds, outside the lock.
        jobDefinitions.put(jobInfo.getId(), jobInfo);
    }

    private File resolveJobFile(File rootFile, String jobId) {
        // Compares canonical paths: for id "12" the file root/12.job has the root as its parent
        // and is returned, while an id such as "../x" or "a/b" resolves to another parent and
        // yields null, as does an IOException while resolving.
        File jobFile = new File(rootFile, jobId + JOB_SUFFIX);
        try {
            File parent = jobFile.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(rootFile.getCanonicalFile())) {
                return null;
            }
        } catch (IOException e) {
            logger.error(jobFile.getPath(), e);
            return null;
        }
        return jobFile;
    }

    /**
     * 检查方法
     */
    private void checkJobInfo(JobInfo jobInfo) throws ESBException {
        if (StringUtil.isNullOrEmpty(jobInfo.getId())) {
            throw new ESBException(ExceptionCode.CONF_SCHEDULE, "JobInfo's ID should NOT be null");
        }

        if (StringUtil.isNullOrEmpty(jobInfo.getCronExpression())) {
            throw new ESBException(ExceptionCode.CONF_SCHEDULE, "JobInfo's CronExpression should NOT be null");
        }

        if (StringUtil.isNullOrEmpty(jobInfo.getServiceId())) {
            throw new ESBException(ExceptionCode.CONF_SCHEDULE, "JobInfo's ServiceID should NOT be null");
        }
    }


    /**
     * 更新提交
     * @param jobInfo
     * @throws ESBException
     */
    @Override
    public void update(JobInfo jobInfo) throws ESBException {
        try {
            // The control center is told first; an IOException stops the update before the local
            // file and map change.
            ISchedulerControlManager schedulerControlManager = InterfaceManager.getDefault().
                    getControlCenter().getSchedulerControlManager();
            schedulerControlManager.update(jobInfo);

        } catch (IOException e) {
            logger.error("", e);
            throw new ESBException(ExceptionCode.CTRL_CENTER, "", e);
        }

        // deploy overwrites this jobInfo's active flag with the stored one when the id already
        // exists.
        deploy(jobInfo);
    }


    /**
     *  删除调度
     * @param jobId
     * @throws ESBException
     */
    @Override
    public void undeploy(String jobId) throws ESBException {
        try {
            // Remote undeploy comes first; on an IOException the file and the map entry stay in
            // place.
            ISchedulerControlManager schedulerControlManager = InterfaceManager.getDefault().
                    getControlCenter().getSchedulerControlManager();
            schedulerControlManager.undeploy(jobId);

        } catch (IOException e) {
            logger.error("", e);
            throw new ESBException(ExceptionCode.CTRL_CENTER, "", e);
        }

        // A missing directory returns before the map entry is removed, and an id that resolves
        // outside the directory throws; a failed delete is only logged, and the entry is still
        // removed.
        synchronized (lock) {
            File rootFile = new File(Config.getFensalorHome(), SCHEDULE_DIR);

            if (!rootFile.exists()) {
                return;
            }

            File jobFile = resolveJobFile(rootFile, jobId);
            if (jobFile == null) {
                throw new ESBException(ExceptionCode.CONF_SCHEDULE, "JobId is invalid: " + jobId);
            }
            boolean delFlag = jobFile.delete();

            if (jobFile.exists() && delFlag == false) {
                logger.error("调度|删除文件出错，jobId:" + jobId);
            }
        }
        jobDefinitions.remove(jobId);
    }


    /**
     * 激活调度
     * @param jobId
     * @throws ESBException
     */
    @Override
    public void startSchedule(String jobId) throws ESBException {
        try {
            // The job must already be in the map; the ESBException for an unknown id is not caught
            // by the IOException handler, so it reaches the caller before any remote call.
            JobInfo jobInfo = jobDefinitions.get(jobId);
            if (jobInfo == null) {
                throw new ESBException(ExceptionCode.CTRL_CENTER, "JobId不存在");
            }
            ISchedulerControlManager schedulerControlManager = InterfaceManager.getDefault().
                    getControlCenter().getSchedulerControlManager();
            schedulerControlManager.startSchedule(jobInfo);

        } catch (IOException e) {
            logger.error("", e);
            throw new ESBException(ExceptionCode.CTRL_CENTER, e);
        }

        // The flag is persisted only after the control center accepted the start.
        changeActive(jobId, true);
    }

    private void changeActive(String jobId, boolean active) {
        // Reads the job file, sets the flag and writes it back; a missing directory, invalid id or
        // missing file returns before the map is touched, while a JAXB failure is only logged and
        // the map is still updated.
        synchronized (lock) {
            File rootFile = new File(Config.getFensalorHome(), SCHEDULE_DIR);

            if (!rootFile.exists()) {
                return;
            }

            File jobFile = resolveJobFile(rootFile, jobId);
            if (jobFile == null) {
                logger.error("调度|JobId无效：" + jobId);
                return;
            }
            if (!jobFile.exists()) {
                logger.error("调度文件不存在：" + jobFile.getPath());
                return;
            }

            try {
                JobInfo jobInfo = JAXBUtil.unmarshToObjBinding(JobInfo.class, jobFile);
                jobInfo.setActive(active);
                JAXBUtil.marshToXmlBinding(JobInfo.class, jobInfo, jobFile);
            } catch (JAXBException e) {
                logger.error(jobFile.getPath(), e);
            }
        }

        if (jobDefinitions.containsKey(jobId)) {
            jobDefinitions.get(jobId).setActive(active);
        }
    }


    /**
     * 停用调度
     * @param jobId
     * @throws ESBException
     */
    @Override
    public void stopSchedule(String jobId) throws ESBException {
        try {
            ISchedulerControlManager schedulerControlManager = InterfaceManager.getDefault().
                    getControlCenter().getSchedulerControlManager();
            schedulerControlManager.stopSchedule(jobId);

        } catch (IOException e) {
            logger.error("", e);
            throw new ESBException(ExceptionCode.CTRL_CENTER, "", e);
        }

        // Like start, the flag is persisted only after the remote stop succeeded.
        changeActive(jobId, false);
    }


    /**
     * 发送调度事件
     * @param event
     * @throws ESBException
     */
    @Override
    public void sendEDA(ScheduleEvent event) throws ESBException {
        // Hands the event straight to ScheduleEventSender without changing any job state.
        ScheduleEventSender.sendEvent(event);
    }

    /**
     * 列出所有已激活且随ESB启动的调度任务
     * @return
     */
    @Override
    public List<JobInfo> listActivedAndStartWithESBJobInfos() throws ESBException {
        List<JobInfo> list = new ArrayList<JobInfo>();

        // Filters on the in-memory flags, which deploy and changeActive set.
        Iterator<JobInfo> iterator = jobDefinitions.values().iterator();
        while (iterator.hasNext()) {
            JobInfo info = iterator.next();
            if (info.isActive() && info.isStartupWithESB()) {
                list.add(info);
            }
        }


        return list;
    }
}
