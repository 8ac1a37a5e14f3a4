/*
 * Declares the same four reads as IDomainLogManager, but for OperationLogInfo entries: all
 * entries, one page, a filter by example plus time range, and that filter with paging.
 */
package com.fensalor.esb.base.monitor;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.monitor.model.OperationLogInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;

import java.sql.Timestamp;
import java.util.List;

@ImplClass(className = "com.fensalor.esb.config.log.OperationLogManager")
public interface IOperationLogManager {

	public List<OperationLogInfo> getOperationLogs() throws ESBException;

	public PagingResult<OperationLogInfo> listOperationLogs(int pageIndex,
			int pageSize) throws ESBException;

	public List<OperationLogInfo> queryOperationLogs(OperationLogInfo info,
			Timestamp startTime, Timestamp endTime) throws ESBException;

	/**
	 * The filter and the times come before pageIndex and pageSize.
	 */
	public PagingResult<OperationLogInfo> queryListOperationLogs(
			OperationLogInfo info, Timestamp startTime, Timestamp endTime,
			int pageIndex, int pageSize) throws ESBException;

}
