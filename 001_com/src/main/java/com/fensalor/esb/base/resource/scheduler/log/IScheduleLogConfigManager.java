package com.fensalor.esb.base.resource.scheduler.log;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.scheduler.model.log.EDAScheduleLog;
import com.fensalor.esb.base.resource.scheduler.model.log.ScheduleStasticLogInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;

import java.sql.Timestamp;

/**
 * The implementation is bound by class name through ImplClass, and unlike the scheduler managers
 * no AOP listener is declared. Each paged listing has a count method taking the same filters, so
 * callers can work out the total pages. Parameter order differs: pageIndex and pageSize come first
 * for job logs and last for statistic logs.
 */
@ImplClass(className = "com.fensalor.esb.config.scheduler.ScheduleLogConfigManager")
public interface IScheduleLogConfigManager {

	/**
	 * 按条件查询日志
	 * @param pageIndex 页码
	 * @param pageSize 每页条数
	 * @param startTime 起始时刻
	 * @param endTime 结束时刻
	 * @param serviceType 服务类型
	 * @param serviceId 服务ID
	 * @param jobName 调度名称
	 * @return
	 * @throws ESBException
	 */
	PagingResult<EDAScheduleLog> listScheduleLogInfos(long pageIndex, long pageSize, Timestamp startTime, Timestamp endTime,
			String serviceType, String serviceId, String jobName) throws ESBException;

	/**
	 * 按条件查询日志条目数目
	 * @param startTime 起始时刻
	 * @param endTime 结束时刻
	 * @param serviceType 服务类型
	 * @param serviceId 服务ID
	 * @param jobName 调度名称
	 * @return
	 * @throws ESBException
	 */
	long getScheduleLogInfoCounts(Timestamp startTime, Timestamp endTime, String serviceType,
			String serviceId, String jobName) throws ESBException;


	/**
	 * 按条件查询日志
	 * @param startTime 起始时刻
	 * @param endTime 结束时刻
	 * @param serviceType 服务类型
	 * @param serviceId 服务ID
	 * @param pageIndex 页码
	 * @param pageSize 每页条数
	 * @return
	 * @throws ESBException
	 */
	PagingResult<ScheduleStasticLogInfo> listScheduleStasticLogInfos(Timestamp startTime, Timestamp endTime, String serviceType, String serviceId,
			long pageIndex, long pageSize) throws ESBException;

	/**
	 * 按条件查询日志条目数目
	 * @param startTime 起始时刻
	 * @param endTime 结束时刻
	 * @param serviceType 服务类型
	 * @param serviceId 服务ID
	 * @return
	 * @throws ESBException
	 */
	long getScheduleStasticLogInfoCounts(Timestamp startTime, Timestamp endTime, String serviceType,
			String serviceId) throws ESBException;

}
