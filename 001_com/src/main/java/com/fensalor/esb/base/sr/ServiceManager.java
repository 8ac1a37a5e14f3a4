package com.fensalor.esb.base.sr;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.constant.WSSecurityConstant;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.resource.ws.model.WSDLInfo;
import com.fensalor.esb.base.resource.ws.model.log.WSInvokeLogInfo;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.ws.SRWebServiceStatisticInfo;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;
import com.fensalor.esb.base.sr.model.ws.ServiceStatus;
import com.fensalor.esb.base.sr.model.ws.WSStatisticTimeType;
import com.fensalor.esb.base.sr.model.ws.WebServiceStatisticChart;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * Web Service 服务的註冊发布管理接口、业务管理接口
 * 
 * 
 */
@ImplClass(className = "com.fensalor.esb.sr.ws.ServiceManagerImpl", 
    aopListener="com.fensalor.esb.sr.listener.SRAopListener")
public interface ServiceManager {

    /**
     * 在SR端注册发布WS
     * 
     * @param serviceDescription
     * @param wsdlInfo
     * @throws SRException
     */
    public void publishService(ServiceDescription serviceDescription, WSDLInfo wsdlInfo) throws SRException;

    /**
     * 更新SR端WS基本信息
     * 
     * @param serviceDescription
     * @throws SRException
     */
    public void updateServiceDescription(ServiceDescription serviceDescription) throws SRException;

    /**
     * 更新SR端WS状态
     * 
     * @param serviceId
     * @param status
     * @throws SRException
     */
    public void updateServiceStatus(String serviceId, ServiceStatus status) throws SRException;

    /**
     * 修改SR端WSDL信息
     * 
     * @param oldServiceId
     * @param newServiceId
     * @param wsdlInfo
     * @throws SRException
     */
    public void updateWSDLInfo(String oldServiceId, String newServiceId, WSDLInfo wsdlInfo) throws SRException;

    /**
     * 移除服务信息
     * 
     * @param serviceId
     * @throws SRException
     */
    public void removeService(String serviceId) throws SRException;

    /**
     * 获取服务基本信息
     * 
     * @param serviceId
     * @return
     * @throws SRException
     */
    public ServiceDescription getServiceDescription(String serviceId) throws SRException;

    /**
     * 获取服务对应的WSDL信息
     * 
     * @param serviceId
     * @return
     * @throws SRException
     */
    public WSDLInfo getWSDLInfo(String serviceId) throws SRException;

    /**
     * 编排流程启动服务；
     * 
     * @param serviceId
     * @param userId
     * @return
     */
    public boolean startService(String serviceId, String userId) throws SRException;

    /**
     * 编排流程停止服务；
     * 
     * @param serviceId
     * @param userId
     * @return
     */
    public boolean stopService(String serviceId, String userId) throws SRException;

    /**
     * 用户是否正在使用service,只要任意用户正在使用该service则返回true；
     * 
     * @param serviceId
     * @param userId
     * @return
     */
    public boolean isRunning(String serviceId, String userId) throws SRException;

    /**
     * 根据分组信息、特殊权限列出服务；
     * 
     * @param orgId
     * @param permission
     * @return
     * @throws SRException
     */
    public List<ServiceDescription> listServicesByOrgAndPermission(String orgId, Permission permission) throws SRException;

    /**
     * 根据分类信息、特殊权限列出服务；
     * 
     * @param cateId
     * @param permission
     * @return
     * @throws SRException
     */
    public List<ServiceDescription> listServicesByCateAndPermission(String cateId, Permission permission) throws SRException;

    /**
     * 根据分组信息及服务状态获取服务信息；
     * 
     * @param orgId
     * @param status
     * @return
     * @throws SRException
     */
    public List<ServiceDescription> listServicesByOrgAndStatus(String orgId, ServiceStatus status) throws SRException;

    /**
     * 根据分类信息及服务状态获取服务信息；
     * 
     * @param cateId
     * @param status
     * @return
     * @throws SRException
     */
    public List<ServiceDescription> listServicesByCateAndStatus(String cateId, ServiceStatus status) throws SRException;

    /**
     * 根据服务状态获取服务信息；
     * 
     * @param status
     * @return
     * @throws SRException
     */
    public List<ServiceDescription> listServicesByStatus(ServiceStatus status) throws SRException;

    /**
     * 根据分组信息及服务状态查询符合条件的数量；
     * 
     * @param orgId
     * @param serviceName
     * @param status
     * @return
     */
    public long countServicesByOrgAndStatus(String orgId, String serviceName, ServiceStatus status) throws SRException;

    /**
     * 根据分类信息及服务状态查询符合条件的数量；
     * 
     * @param cateId
     * @param serviceName
     * @param status
     * @return
     */
    public long countServicesByCateAndStatus(String cateId, String serviceName, ServiceStatus status) throws SRException;

    /**
     * 根据服务状态查询符合条件的数量；
     * 
     * @param serviceName
     * @param status
     * @return
     */
    public long countServicesByStatus(String serviceName, ServiceStatus status) throws SRException;

    /**
     * 根据分组信息及服务状态获取指定页的服务信息；
     * 
     * @param orgId
     * @param serviceName
     * @param status
     * @param index
     * @param pageSize
     * @return
     * @throws SRException
     */
    public List<ServiceDescription> listPageServicesByOrgAndStatus(String orgId, String serviceName, ServiceStatus status, int index,
            int pageSize) throws SRException;

    /**
     * 根据分类信息及服务状态获取指定页的服务信息；
     * 
     * @param cateId
     * @param serviceName
     * @param status
     * @param index
     * @param pageSize
     * @return
     * @throws SRException
     */
    public List<ServiceDescription> listPageServicesByCateAndStatus(String cateId, String serviceName, ServiceStatus status, int index,
            int pageSize) throws SRException;

    /**
     * 根据状态获取指定页的服务信息；
     * 
     * @param serviceName
     * @param status
     * @param index
     * @param pageSize
     * @return
     * @throws SRException
     */
    public List<ServiceDescription> listPageServicesByStatus(String serviceName, ServiceStatus status, int index, int pageSize) throws SRException;

    /**
     * 添加审批；
     * 
     * @param resourceId
     * @param automationApproverId
     * @param applicantId
     * @param requirement
     * @param activityIds
     * 
     * @throws SRException
     */
    public void approveService(String resourceId, String automationApproverId, String applicantId, String requirement, List<String> activityIds)
            throws SRException;

    /**
     * 判断某项是否拥有标识，菜单、用户、组织结构拥有；
     * 
     * @param resourceId
     * 
     * @return
     */
    public boolean hasIdentification(String resourceId) throws SRException;

    /**
     * 获取SR端Web Service列表，分页显示
     * 
     * @param filter
     * @param status
     * @param categoryIds
     * @param pageIndex
     * @param pageSize
     * @param startTime
     * @param endTime
     * @return
     * @throws SRException
     */
    public PagingResult<SRWebServiceStatisticInfo> listWebServicess(String filter, String status, String[] categoryIds, int pageIndex,
            int pageSize, Timestamp startTime, Timestamp endTime) throws SRException;

    /**
     * 获取SR端Web Service列表，分页显示
     * 
     * @param orgId
     * @param filter
     * @param categoryIds
     * @param pageIndex
     * @param pageSize
     * @param startTime
     * @param endTime
     * @return
     * @throws SRException
     */
    public PagingResult<SRWebServiceStatisticInfo> listWebServices(String orgId, String filter, String[] categoryIds, int pageIndex, int pageSize,
            Timestamp startTime, Timestamp endTime) throws SRException;

    /**
     * 服务注册中根据Service的ID获取服务的近期调用信息
     * 
     * @param serviceIds
     * @param filter
     * @param state
     * @param logLevel
     * @param pageIndex
     * @param pageSize
     * @param startTime
     * @param endTime
     * @return
     * @throws SRException
     */
    public PagingResult<WSInvokeLogInfo> listWebServiceInvokeLog(String[] serviceIds, String filter, WSSecurityConstant.InvokeState state, String logLevel,
            long pageIndex, long pageSize, Timestamp startTime, Timestamp endTime) throws SRException;

    /**
     * 注册中心WebService数量；
     * 
     * @param filter
     * @param orgId
     * @param categoryIds
     * @param startTime
     * @param endTime
     * @return
     */
    public long countWebServices(String filter, String orgId, String[] categoryIds, Timestamp startTime, Timestamp endTime) throws SRException;

    /**
     * 统计当天时间区间内Web Service近期的调用次数
     * 
     * @param serviceId
     * @param orgId
     * @param startDate
     * @param endDate
     * @param type
     * @return
     * @throws SRException
     */
    public List<WebServiceStatisticChart> listChartInfos(String serviceId, String orgId, Date startDate, Date endDate, WSStatisticTimeType type)
            throws SRException;

}
