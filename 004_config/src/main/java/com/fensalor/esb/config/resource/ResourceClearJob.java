/*
 * Quartz job that prunes resource history when a clearing trigger fires. It takes the
 * HistoryResourceJobInfo that ResourceClearConfigManager stored in the job data map, looks up the
 * local IResourceClearConfigManager service, and asks it to keep only the configured number of
 * versions for that resource type.
 */
package com.fensalor.esb.config.resource;

import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.resource.history.IResourceClearConfigManager;
import com.fensalor.esb.base.resource.history.model.HistoryResourceJobInfo;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 此类负责实现具体的清理工作
 */
public class ResourceClearJob implements Job {

	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		JobDetail jobDetail = context.getJobDetail();
		JobDataMap jobDataMap = jobDetail.getJobDataMap();
		HistoryResourceJobInfo historyResourceJobInfo = (HistoryResourceJobInfo) jobDataMap
				.get(ResourceClearConfigManager.RESOURCE_CLEAR_JOB_DETAIL);
		IResourceClearConfigManager historyResourceClearManager = CommInvoker
				.getLocalService(IResourceClearConfigManager.class);
		try {
			//获得要保留的历史版本数
			int versionNumber = historyResourceJobInfo.getVersionNumber();
			//获得要清理历史版本的资源的类型
			CategoryType resourceType = historyResourceJobInfo.getResourceType();
			//清理资源的历史版本
			historyResourceClearManager.deleteHistoryByVersionNumber(resourceType,versionNumber);
		} catch (Exception e) {
			// Any failure, including a missing job info that surfaces as a NullPointerException
			// inside the try, is handed to Quartz wrapped in a JobExecutionException.
			throw new JobExecutionException(e);
		}
	}

}
