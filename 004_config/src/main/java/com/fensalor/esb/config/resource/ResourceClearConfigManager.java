/*
 * Schedules periodic Quartz jobs that prune old versions of resources, one job per resource type,
 * and offers direct deletion, locking and unlocking of resource history versions. start reads
 * history-resource-job-info.xml from the config directory and schedules every entry marked to
 * start; after that, each start or stop also rewrites that file so the choice survives a restart.
 * Each scheduled job carries its HistoryResourceJobInfo and runs ResourceClearJob, which calls
 * back into deleteHistoryByVersionNumber. The scheduler, trigger name and job name are instance
 * fields that each start or stop call overwrites, while the started flags per type are static.
 */
package com.fensalor.esb.config.resource;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.history.IResourceClearConfigManager;
import com.fensalor.esb.base.resource.history.model.HistoryResourceJobInfo;
import com.fensalor.esb.base.resource.history.model.HistoryResourceJobInfoList;
import com.fensalor.esb.base.resource.scheduler.model.JobInfo;
import com.fensalor.esb.base.resource.scheduler.model.QuartzModel;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.category.CategoryManager;
import com.fensalor.esb.config.log.LogClearConfigManager;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;

import java.io.File;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 此类负责调度
 */
public class ResourceClearConfigManager implements IResourceClearConfigManager {
	/**
	 * Holds the last scheduler obtained by start or stop; it is reassigned on every call rather
	 * than kept from start.
	 */
	private Scheduler scheduler;
	private StdSchedulerFactory stdSchedulerFactory;
	//触发器名字
	private String triggerName;
	//任务组名字
	private String schedulerGroupName = "historyResourceClearJobGroupName";
	//任务名字
	private String jobDetailName;
	//从配置文件读取的存放所有资源的信息
	private HistoryResourceJobInfoList infoList;
	//日志项
	private static Logger log = Logger.getLogger(ResourceClearConfigManager.class.getName());
	//标识是从server启动还是手动启动
	private static boolean isStartFromServer = true;
	//任务数据中存放调度信息的键
	public static String RESOURCE_CLEAR_JOB_DETAIL = "resourceClearJobDetail";
	//通过资源类型获得相应的触发器名字的后缀
	private static String TRIGGER_NAME_SUFFIX = "_trigger";
	//任务名字后缀
	public static String JOB_DETAIL_NAME_SUFFIX = "_jobDetail";
	//解析的配置文件路径
	private final static String CONFIG_PATH = Config.getFensalorHome()
			+ File.separator + "config" + File.separator
			+ "history-resource-job-info.xml";
	//每种资源的调度是否开启
	private static Map<CategoryType, Boolean> isResourceJobStartedMap = new HashMap<CategoryType, Boolean>();
	//每种类型的资源的触发器名
	private static Map<CategoryType, String> resourceTriggerNameMap = new HashMap<CategoryType, String>();

	static {
		//每种资源类型触发器名
		resourceTriggerNameMap
				.put(CategoryType.WS, CategoryType.WS + TRIGGER_NAME_SUFFIX);
		// Only WS and MESSAGEFLOW get a trigger name, formed as the type followed by "_trigger";
		// the map lookup in start and stop returns null for any other type.
		resourceTriggerNameMap.put(CategoryType.MESSAGEFLOW,
				CategoryType.MESSAGEFLOW + TRIGGER_NAME_SUFFIX);
	}

	/**
	 * 从Server启动，则开启此服务
	 */
	@Override
	public void start() throws ESBException {

		// The loaded list is kept in the field because updateToFile edits and rewrites it later,
		// so start must run before any call that writes the file.
		infoList = getLogJobInfos();
		// A null list is logged and no jobs start; a parse failure instead propagates from
		// getLogJobInfos as an ESBException.
		if (infoList == null) {
			log.error("读取配置文件：" + CONFIG_PATH
					+ "出错，无法初始化历史版本清理相关的调度");
		} else {
			for (HistoryResourceJobInfo info : infoList.getListJobInfos()) {
				//读取启动服务器的清理资源的调度信息，根据要求启动各个资源的调度
				if (info.isNeedStart()) {
					startHistoryResourceClearJob(info);
				}
			}
		}
		// Cleared only after the startup loop, so jobs started here leave the file untouched,
		// while later starts from the interface persist their settings.
		isStartFromServer = false;
	}

	/**
	 * 
	 * 私有方法，内部解析配置文件的信息
	 * @return 所有资源调度相关的信息
	 * @throws ESBException
	 */
	private HistoryResourceJobInfoList getLogJobInfos() throws ESBException {
		HistoryResourceJobInfoList infoList = null;
		File logJobFile = new File(CONFIG_PATH);
		try {
			infoList = JAXBUtil.unmarshToObjBinding(
					HistoryResourceJobInfoList.class, logJobFile);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.MONITOR,
					"初始化历史版本清理调度信息失败", e);
		}
		return infoList;
	}

	/**
	 * 供界面调用，返回所需要结果
	 * @return 所有资源的调度信息
	 * @throws ESBException
	 */
	@SuppressWarnings("unchecked")
	public HistoryResourceJobInfoList getInfoList() throws ESBException {
		// Reads the file again on every call instead of returning the field, so callers see what
		// is on disk, not the in-memory list.
		HistoryResourceJobInfoList infoList = null;
		File resourceJobFile = new File(CONFIG_PATH);
		try {
			infoList = JAXBUtil.unmarshToObjBinding(
					HistoryResourceJobInfoList.class, resourceJobFile);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.MONITOR,
					"初始化清理资源历史版本调度信息失败", e);
		}
		return infoList;
	}

	/**
	 * 启动指定资源的调度
	 * @param historyResourceJobInfo：要开启调度的资源的信息
	 * @throws ESBException
	 */
	public void startHistoryResourceClearJob(
			HistoryResourceJobInfo historyResourceJobInfo) throws ESBException {
		//获得触发器的名字
		triggerName = resourceTriggerNameMap.get(historyResourceJobInfo
				.getResourceType());
		// The job name is the resource type followed by the suffix constant from
		// LogClearConfigManager.
		jobDetailName = historyResourceJobInfo.getResourceType()
				+ LogClearConfigManager.JOB_DETAIL_NAME_SUFFIX;
		stdSchedulerFactory = new StdSchedulerFactory();
		// Parsed before the scheduler is touched, so a malformed start time fails before any
		// existing job is unscheduled.
		String cronExpression = parseCronExpression(historyResourceJobInfo);
		try {
			scheduler = stdSchedulerFactory.getScheduler();
			Boolean isStart = isResourceJobStartedMap
					.get(historyResourceJobInfo.getResourceType());
			// A type already marked as started has its old trigger and job removed first, so
			// rescheduling under the same names replaces the job instead of colliding with it.
			try {
				//若该资源已开启了调度，则先取消
				if (isStart != null && isStart) {
					//取消调度触发器
					scheduler.unscheduleJob(triggerName, schedulerGroupName);
					//删除任务
					scheduler.deleteJob(jobDetailName, schedulerGroupName);
				}
			} catch (SchedulerException e) {
				throw new ESBException(ExceptionCode.BASE_LOG,
						"停止资源历史版本清理调度失败", e);
			}

			JobDetail jobDetail = new JobDetail(jobDetailName,
					schedulerGroupName, ResourceClearJob.class);
			// ResourceClearJob reads this info back under the same key when the trigger fires.
			jobDetail.getJobDataMap().put(RESOURCE_CLEAR_JOB_DETAIL,
					historyResourceJobInfo);
			CronTrigger trigger = null;
			try {
				trigger = new CronTrigger(triggerName, schedulerGroupName,
						cronExpression);
			} catch (ParseException e) {
				throw new ESBException(ExceptionCode.BASE_LOG,
						"解析资源历史版本清理调度的表达式失败", e);
			}
			scheduler.scheduleJob(jobDetail, trigger);
			scheduler.start();
			// The started flag is set only after scheduling and starting succeed; a
			// SchedulerException leaves the previous flag in place.
			isResourceJobStartedMap.put(historyResourceJobInfo
					.getResourceType(), true);
		} catch (SchedulerException e) {
			throw new ESBException(ExceptionCode.BASE_RESOURCE_CLEAR,
					"启动资源历史版本清理调度失败", e);
		}
		if (!isStartFromServer) {
			updateToFile(historyResourceJobInfo);
		}
	}

	/**
	 * 供界面调用，停止调指定资源的调度
	 * @param historyResourceJobInfo：要停止调度的资源的信息
	 * @throws ESBException
	 */
	public void stopHistoryResourceClearJob(
			HistoryResourceJobInfo historyResourceJobInfo) throws ESBException {

		triggerName = resourceTriggerNameMap.get(historyResourceJobInfo
				.getResourceType());
		jobDetailName = historyResourceJobInfo.getResourceType()
				+ JOB_DETAIL_NAME_SUFFIX;

		stdSchedulerFactory = new StdSchedulerFactory();
		try {
			scheduler = stdSchedulerFactory.getScheduler();
			// Removal and the started flag are touched only when a running scheduler exists, but
			// the file is rewritten in either case.
			if (scheduler != null && scheduler.isShutdown() == false) {
				//取消调度触发器
				scheduler.unscheduleJob(triggerName, schedulerGroupName);
				//删除任务
				scheduler.deleteJob(jobDetailName, schedulerGroupName);
				isResourceJobStartedMap
						.put(historyResourceJobInfo.getResourceType(), false);
			}
		} catch (SchedulerException e) {
			throw new ESBException(ExceptionCode.BASE_RESOURCE_CLEAR,
					"停止资源历史版本清理调度失败", e);
		}
		updateToFile(historyResourceJobInfo);
	}

	/**
	 * 根据用户选定的时间，解析表达式，表达式应按照quartz的支持
	 * @param historyResourceJobInfo
	 * @return 每天在指定时间触发的cron表达式
	 */
	private String parseCronExpression(
			HistoryResourceJobInfo historyResourceJobInfo) {
		String cronExpression = "*0 0 0 * * ?";
		QuartzModel quartzModel = new QuartzModel(cronExpression,
				JobInfo.ExprType.TIMING);
		quartzModel.setEveryDay(true);
		// The start time must be hour and minute separated by a colon: "02:30" sets hour 2 and
		// minute 30 on a daily QuartzModel, whose cron expression is returned. A non-numeric field
		// throws NumberFormatException, and a value without a colon throws
		// ArrayIndexOutOfBoundsException.
		String[] dateTimeFields = historyResourceJobInfo.getStartTime().split(
				":");
		quartzModel.setDefineStartHour(Integer.valueOf(dateTimeFields[0]));
		quartzModel.setDefineStartMinute(Integer.valueOf(dateTimeFields[1]));
		cronExpression = quartzModel.getCronExpression();
		return cronExpression;
	}

	/**
	 * 写入到配置文件，使调度信息保留，重启有效果
	 * @param historyResourceJobInfo
	 * @throws ESBException
	 */
	@SuppressWarnings("unchecked")
	private void updateToFile(HistoryResourceJobInfo historyResourceJobInfo)
			throws ESBException {
		boolean isJobExist = false;
		// Entries are matched by resource type. The first match has its start flag, version count
		// and start time overwritten, and a type with no entry is appended; then the whole list is
		// marshalled back to the config file.
		for (HistoryResourceJobInfo info : infoList.getListJobInfos()) {
			if (historyResourceJobInfo.getResourceType() != info
					.getResourceType()) {
				continue;
			}
			info.setNeedStart(historyResourceJobInfo.isNeedStart());
			info.setResourceType(historyResourceJobInfo.getResourceType());
			info.setVersionNumber(historyResourceJobInfo.getVersionNumber());
			info.setStartTime(historyResourceJobInfo.getStartTime());
			isJobExist = true;
			break;
		}
		if (!isJobExist) {
			infoList.getListJobInfos().add(historyResourceJobInfo);
		}
		File logJobFile = new File(CONFIG_PATH);
		try {
			JAXBUtil.marshToXmlBinding(HistoryResourceJobInfoList.class,
					infoList, logJobFile);
		} catch (JAXBException e) {
			throw new ESBException(ExceptionCode.BASE_LOG, "写入资源历史版本清理调度信息出错",
					e);
		}

	}

	/**
	 * 根据调度中要求删除的时间来删除每一个资源该时间前的资源的历史版本
	 */
	public void deleteHistoryResourceBeforeTime(CategoryType resourceType,
			Timestamp timestamp) throws ESBException {
		// Walks every resource id of the given type and asks each resource to drop history older
		// than the timestamp.
		CategoryManager categoryManager = new CategoryManager();
		Set<String> resourceIdSet = categoryManager
				.getAllResourceIdsByType(resourceType);
		for (String resourceId : resourceIdSet) {
			ResourceInfo resourceInfo = Category.getResourceInfo(resourceType,
					resourceId);
			resourceInfo.deleteHistoryBeforeTime(timestamp);
		}

	}

	/**
	 * 根据调度中要求保存的版本来删除每一个资源最近要求保留版本外的资源的历史版本
	 */
	@Override
	public void deleteHistoryByVersionNumber(CategoryType resourceType,
			int versionNumber) throws ESBException {
		// ResourceClearJob calls this on each trigger, and every resource of the type keeps only
		// its most recent versionNumber versions.
		CategoryManager categoryManager = new CategoryManager();
		Set<String> resourceIdSet = categoryManager
				.getAllResourceIdsByType(resourceType);
		for (String resourceId : resourceIdSet) {
			ResourceInfo resourceInfo = Category.getResourceInfo(resourceType,
					resourceId);
			resourceInfo.deleteHistoryKeepRecentVersions(versionNumber);
		}
	}

	/**
	 * 删除指定资源、指定版本
	 */
	public void deleteHistoryByVersion(String id, int version,
			CategoryType resourceType) throws ESBException {

		// The id must name a registered resource of this type, because the lookup result is
		// dereferenced directly.
		ResourceInfo resource = Category.getResourceInfo(resourceType, id);

		resource.deleteHistoryByVersion(version);
	}

	/**
	 * 删除指定资源的全部版本
	 */
	public void deleteHistory(String id, CategoryType resourceType)
			throws ESBException {

		ResourceInfo resource = Category.getResourceInfo(resourceType, id);

		resource.deleteHistoryAllVersions();
	}

	/**
	 * 锁定指定资源的指定版本
	 */
	public void lockVersion(String id, int version, CategoryType resourceType)
			throws ESBException {
		ResourceInfo resource = Category.getResourceInfo(resourceType, id);

		// The lock flag is set on the stored history entry for that version, and the resource's
		// category then saves its meta info.
		resource.getHistory(version).setLockVersion(true);

		resource.getCategory().saveMetaInfo();
	}

	/**
	 * 取消锁定指定资源的指定版本
	 */
	public void unlockVersion(String id, int version, CategoryType resourceType)
			throws ESBException {
		ResourceInfo resource = Category.getResourceInfo(resourceType, id);

		// Mirrors lockVersion, clearing the flag before the category meta info is saved.
		resource.getHistory(version).setLockVersion(false);

		resource.getCategory().saveMetaInfo();
	}

}
