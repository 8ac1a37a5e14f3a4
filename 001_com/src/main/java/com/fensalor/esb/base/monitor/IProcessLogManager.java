/*
 * Declares process log reads: live statistics keyed by process id; paged detail and statistic
 * lists filtered by handling state, process name and time range, each with a count method; and run
 * information selected by a path expression.
 */
package com.fensalor.esb.base.monitor;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.process.model.log.ProcessLogInfo;
import com.fensalor.esb.base.resource.process.model.log.ProcessStasticLogInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

@ImplClass(className = "com.fensalor.esb.config.process.monitor.ProcessLogManager")
public interface IProcessLogManager {
	/**
	 * 根据processIds获取序列实时信息
	 * 
	 * @param processIds
	 * @return
	 */
	public <T> Map<String, ProcessStasticLogInfo> getStatisticLog(
			List<String> processIds) throws ESBException;

	/**
	 * Paging here is start and limit rather than page index and size, and these come before the
	 * times, whereas getLogInfoCounts takes the times first.
	 */
	public PagingResult<ProcessLogInfo> getLogInfos(String proHandleState,
			String processName, int start, int limit, Timestamp startTime,
			Timestamp endTime) throws ESBException;

	public long getLogInfoCounts(Timestamp startTime, Timestamp endTime,
			String proHandleState, String processName) throws ESBException;

	/**
	 * Uses the same filters as getLogInfos, but with the times first and start and limit last.
	 */
	public PagingResult<ProcessStasticLogInfo> getStasticLogInfos(
			Timestamp startTime, Timestamp endTime, String proHandleState,
			String processName, int start, int limit) throws ESBException;

	public long getStasticLogInfoCounts(Timestamp startTime, Timestamp endTime,
			String proHandleState, String processName) throws ESBException;

	/**
	 * 根据表达式path获取processId对应出列时间维度的信息
	 * 
	 * @param path
	 * @return
	 * @throws ESBException
	 */
	public String getRunInfoByProcessesId(String path,
			String startTimes, Date startTime, Date endTime) throws ESBException;

}
