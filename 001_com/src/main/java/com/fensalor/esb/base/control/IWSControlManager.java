/*
 * Declares web service management: deploy, stop and deployment checks by service name, lookup of
 * published info by service name or id, and updates of its register state. It also declares the
 * list of deployed URLs, statistics, paged invoke logs and chart data over a Timestamp range, and
 * a direct invoke that turns an HTTPRequest into an HTTPResponse.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.constant.WSSecurityConstant;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.resource.ws.model.WSPublishedInfo;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo;
import com.fensalor.esb.base.resource.ws.model.log.WSInvokeLogInfo;
import com.fensalor.esb.base.runtime.model.HTTPRequest;
import com.fensalor.esb.base.runtime.model.HTTPResponse;
import com.fensalor.esb.base.sr.model.ws.WSStatisticTimeType;
import com.fensalor.esb.base.sr.model.ws.WebServiceStatisticChart;
import com.fensalor.esb.base.sr.model.ws.WebServiceStatisticInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

@ImplClass(className = "com.fensalor.esb.control.manager.WSControlManager", aopListenerClass = ESBAopListener.class)
public interface IWSControlManager {
    boolean deployWebService(String serviceName) throws ESBException;

    boolean stopWebService(String serviceName) throws ESBException;

    boolean isWeServiceDeployed(String serviceName) throws ESBException;

    boolean hasWebService(String id);

    Map<String, WSPublishedInfo> getWSPublishedInfoList(String serviceName) throws ESBException;

    WSPublishedInfo getWSPublishedInfoById(String id) throws ESBException;

    void updateWSPublishedInfoStatus(String id, WSStateInfo.RegisterState state) throws ESBException;

    List<String> getDeployedWSUrls() throws ESBException;

    /**
     * Takes two time ranges, one as long values and one as Timestamps, along with a group type and
     * a list of user names.
     */
    List<WebServiceStatisticInfo> listWebServiceStasticInfos(String url, long beginTime,
                                                             long endTime, String groupType, List<String> userNames,
                                                             Timestamp startDate, Timestamp endDate) throws ESBException;

    /**
     * Takes several URLs as an array, pages by a long start index and page count, and returns the
     * page wrapped in a PagingResult.
     */
    PagingResult<WSInvokeLogInfo> listWebServiceInvokeLog(String[] urls, String userName,
                                                          WSSecurityConstant.InvokeState state, String group, long startIndex, long pageCount,
                                                          Timestamp startDate, Timestamp endDate) throws ESBException;

    List<WebServiceStatisticChart> listStatisticChartInfos(String url, String group, Timestamp startDate,
                                                           Timestamp endDate, WSStatisticTimeType type) throws ESBException;

    /**
     * The MethodDescription flag sets this method apart from the ESBAopListener named on the
     * interface, and it is the only method here that declares no checked exception while returning
     * an HTTPResponse.
     */
    @MethodDescription(ignoreAopListener = true)
    HTTPResponse invokeWS(HTTPRequest request);
}
