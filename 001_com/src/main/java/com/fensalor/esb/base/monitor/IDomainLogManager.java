/*
 * Declares reads of domain log entries: fetch all, fetch one page, or filter by an example
 * DomainLogInfo plus a start and end Timestamp. The filtered form also comes with paging, and
 * @ImplClass carries the implementing class name.
 */
package com.fensalor.esb.base.monitor;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.monitor.model.DomainLogInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;

import java.sql.Timestamp;
import java.util.List;

@ImplClass(className = "com.fensalor.esb.config.log.DomainLogManager")
public interface IDomainLogManager {

	public List<DomainLogInfo> getDomainLogs() throws ESBException;

	public PagingResult<DomainLogInfo> listDomainLogs(int pageIndex,
			int pageSize) throws ESBException;

	public List<DomainLogInfo> queryDomainLogs(DomainLogInfo info,
			Timestamp startTime, Timestamp endTime) throws ESBException;

	/**
	 * Takes the filter and time range of queryDomainLogs, followed by the page index and size of
	 * listDomainLogs.
	 */
	public PagingResult<DomainLogInfo> queryListDomainLogs(DomainLogInfo info,
			Timestamp startTime, Timestamp endTime, int pageIndex, int pageSize)
			throws ESBException;

}
