/*
 * Declares paged reads of ETL process logs at two levels, business data and table data, each as
 * statistics or as exact entries. Filters are a time range and a process id, plus a table name,
 * and for exact table entries a key. Three of the four list methods have a count method over the
 * same filters.
 */
package com.fensalor.esb.base.monitor;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.process.model.log.ETLBusinessDataLogInfo;
import com.fensalor.esb.base.resource.process.model.log.ETLBusinessStatisticInfo;
import com.fensalor.esb.base.resource.process.model.log.ETLTableDataLogInfo;
import com.fensalor.esb.base.resource.process.model.log.ETLTableStatisticInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;

import java.sql.Timestamp;

@ImplClass(className = "com.fensalor.esb.config.process.monitor.ETLProcessLogManager")
public interface IETLProcessLogManager {

	/**
	 * The only list method here with no count method alongside it.
	 */
	public PagingResult<ETLBusinessStatisticInfo> listBusinessStatisticInfos(Timestamp startTime,
			Timestamp endTime, String processId, int pageIndex,
			int pageSize) throws ESBException;
	
	/**
	 * Parameter order differs between methods: here pageIndex and pageSize come first, while in
	 * listBusinessStatisticInfos and listTableDataStatisticInfos they follow the times, so check
	 * the order when calling.
	 */
	public PagingResult<ETLBusinessDataLogInfo> listBusinessDataInfosWithExactly(int pageIndex,int pageSize,
			Timestamp startTime, Timestamp endTime, String processId) throws ESBException;

	public long getBusinessDataInfoWithExactlyCounts(Timestamp startTime,
			Timestamp endTime, String processId) throws ESBException;

	public PagingResult<ETLTableStatisticInfo> listTableDataStatisticInfos(
			Timestamp startTime, Timestamp endTime, int pageIndex,
			int pageSize, String processId,String tableName) throws ESBException;
	

	/**
	 * Takes processId and tableName before the times, the reverse of listTableDataStatisticInfos,
	 * whose results it counts.
	 */
	public long getTableDataStatisticInfoCounts(String processId,String tableName,
			Timestamp startTime, Timestamp endTime) throws ESBException;
	
	public PagingResult<ETLTableDataLogInfo> listTableDataInfosWithExactly(int pageIndex, int pageSize,
			Timestamp startTime, Timestamp endTime,String processId,String tableName,String key)
			throws ESBException;
	
	public long getTableDataInfosWithExactlyCounts(Timestamp startTime,
			Timestamp endTime,String processId,String tableName,String key) throws ESBException;

}
