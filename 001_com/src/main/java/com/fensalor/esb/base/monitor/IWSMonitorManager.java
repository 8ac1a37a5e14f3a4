/*
 * Declares web service monitoring: paged invocation logs filtered by service names, caller, invoke
 * state and time range, with a count method. It also covers per-operation history, published
 * instances, service start, stop and registration state changes, and statistics as lists or chart
 * data. @ImplClass also names ESBAopListener as a listener class.
 */
package com.fensalor.esb.base.monitor;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.constant.WSSecurityConstant;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.resource.ws.model.WSPublishedInfo;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo;
import com.fensalor.esb.base.resource.ws.model.log.WSHistoryInvokeInfo;
import com.fensalor.esb.base.resource.ws.model.log.WSInvokeLogInfo;
import com.fensalor.esb.base.sr.model.ws.WSStatisticTimeType;
import com.fensalor.esb.base.sr.model.ws.WebServiceStatisticChart;
import com.fensalor.esb.base.sr.model.ws.WebServiceStatisticInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.sql.Timestamp;
import java.util.List;

@ImplClass(className = "com.fensalor.esb.config.ws.monitor.WSMonitorManager",
        aopListenerClass = ESBAopListener.class)
public interface IWSMonitorManager {

	/**
	 * Page index and size are long here, not int as in the other log managers in this package.
	 * State and paging come before the times, while getWSInvokeLogInfoCounts takes the times
	 * before the state.
	 */
	public PagingResult<WSInvokeLogInfo> listWSInvokeLogInfos(
			String[] serviceNames, String callerId, WSSecurityConstant.InvokeState state,
			long pageIndex, long pageSize, Timestamp startTime, Timestamp endTime)
			throws ESBException;

	public long getWSInvokeLogInfoCounts(String[] serviceNames,
			String callerId, Timestamp startTime, Timestamp endTime,
			WSSecurityConstant.InvokeState state) throws ESBException;

	public WSHistoryInvokeInfo getWSHistoryInvokeInfo(String serviceName,
			String operationName) throws ESBException;

	public List<WSPublishedInfo> listWSPublishedInfos(String webServiceName)
			throws ESBException;

	public void updateStateOfService(String registerId,
			WSStateInfo.RegisterState state) throws ESBException;

	public boolean startService(String serviceName) throws ESBException;

	public boolean stopService(String serviceName) throws ESBException;

	@MethodDescription("listWebServiceStasticInfos2")
	public List<WebServiceStatisticInfo> listWebServiceStasticInfos(
			String serviceId, List<String> operations, long startNum,
			long limitNum, Timestamp startTime, Timestamp endTime)
			throws ESBException;

	public long getWebServiceStasticInfoCounts(String serviceId,
			Timestamp startTime, Timestamp endTime) throws ESBException;

	/**
	 * These two methods return a parameter or an exception as a String, looked up by its id.
	 */
	public String getParameterById(String parameterId) throws ESBException;
	
	public String getExceptionById(String exceptionId) throws ESBException; 

	/**
	 * The other overload, labelled listWebServiceStasticInfos1, takes a list of service ids and a
	 * time range, with no paging.
	 */
	@MethodDescription("listWebServiceStasticInfos1")
	public List<WebServiceStatisticInfo> listWebServiceStasticInfos(
			List<String> serviceIds, Timestamp startTime, Timestamp endTime)
			throws ESBException;
	
	/**
	 * Unlike the list methods, this one also takes a WSStatisticTimeType along with one service id
	 * and the time range.
	 */
	public List<WebServiceStatisticChart> listStatisticChartInfos(String serviceId,
			Timestamp startTime, Timestamp endTime,WSStatisticTimeType timeType) throws ESBException;

}
