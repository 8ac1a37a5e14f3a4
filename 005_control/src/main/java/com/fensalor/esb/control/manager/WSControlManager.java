/*
 * Deploys, stops and queries published web services across the runtime server proxies held by
 * RuntimeServerController, which are one main proxy and a list of standby proxies.
 * deployWebService and stopWebService load the service info and delegate to deployWSInner and
 * stopWSInner. Those methods choose target proxies by the service's ClusterAttribute: NONE uses
 * the main proxy only, LOAD_BALANCE uses every running proxy, and HOT_BACKUP uses a single proxy.
 * They then add or drop the id in the shared deployedWebServices map, which is consulted before
 * every deploy and stop. Published-info queries go to the main proxy, statistics and logs go to a
 * remote monitor manager reached by router name, and invokeWS spreads HTTP requests round-robin
 * over the running proxies.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.common.model.ClusterAttribute;
import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.connector.SRManager;
import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.constant.WSSecurityConstant;
import com.fensalor.esb.base.control.IWSControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.monitor.IWSMonitorManager;
import com.fensalor.esb.base.resource.ws.WSHelper;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.resource.ws.model.WSAgentInfo;
import com.fensalor.esb.base.resource.ws.model.WSCommInfo;
import com.fensalor.esb.base.resource.ws.model.WSPublishedInfo;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo;
import com.fensalor.esb.base.resource.ws.model.WebServiceType;
import com.fensalor.esb.base.resource.ws.model.log.WSInvokeLogInfo;
import com.fensalor.esb.base.runtime.IWSAdapter;
import com.fensalor.esb.base.runtime.model.HTTPRequest;
import com.fensalor.esb.base.runtime.model.HTTPResponse;
import com.fensalor.esb.base.sr.event.agent.RegisterAgentEvent;
import com.fensalor.esb.base.sr.model.agent.AgentInfo;
import com.fensalor.esb.base.sr.model.ws.WSStatisticTimeType;
import com.fensalor.esb.base.sr.model.ws.WebServiceStatisticChart;
import com.fensalor.esb.base.sr.model.ws.WebServiceStatisticInfo;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.lang.exception.ExceptionUtil;
import com.fensalor.esb.control.proxy.RuntimeServerController;
import com.fensalor.esb.control.proxy.RuntimeServerProxy;
import com.fensalor.esb.control.status.ProxyStatus;
import com.fensalor.esb.control.task.model.ClusterInfo;
import com.fensalor.esb.control.util.ControlUtil;
import com.fensalor.esb.control.util.LicenseCheckUtil;
import com.fensalor.esb.control.util.LoadBalanceUtil;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 发布服务管理实现类
 * 
 */
public class WSControlManager implements IWSControlManager {
	private static Logger logger = Logger.getLogger(WSControlManager.class
			.getName());
	public static WSControlManager INSTANCE = new WSControlManager();

	/**
	 * Controller-side record of deployed service ids, with the cluster attribute and weight used
	 * at deploy time. deployWSInner adds an entry only after a proxy accepted the service, and
	 * stopWSInner removes it only after a successful stop. While a key is present, a repeat deploy
	 * returns true without contacting any proxy.
	 */
	private Map<String, ClusterInfo> deployedWebServices = new HashMap<String, ClusterInfo>();

	public static WSControlManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Rejects service types the license does not allow before any proxy is touched, then deploys
	 * and writes an operation log entry. ESBExceptions, including the license, no-runtime and
	 * no-load-balancer errors, are logged by root cause and rethrown unchanged. Any other
	 * exception is wrapped as CTRL_CENTER with the id and, if the lookup succeeded, the service
	 * name.
	 */
	@Override
	public boolean deployWebService(String id) throws ESBException {
		WSCommInfo info = null;
		try {
			info = ControlUtil.getWebServiceInfo(id);
			if (!LicenseCheckUtil.checkWSPermission(info.getServiceType())) {
				String message = "部署服务的类型未经License授权，部署将被禁止。服务的类型："
						+ info.getServiceType().getDesc();
				throw new ESBException(ExceptionCode.LICENSE_ILLEGAL, message);
			}
			this.deployWSInner(info);
			ESBLogger.log(OperationType.DEPLOY, id, info.getName(),
					ResourceType.WS, "部署Web服务, id:" + id + ", name:"
							+ info.getName());

		} catch (Exception e) {
			if (e instanceof ESBException) {
				logger.error(ExceptionUtil.getRootCause(e).getMessage());
				throw ((ESBException) e);
			}
			throw new ESBException(ExceptionCode.CTRL_CENTER,
					"Deploy webservice fail, webservice id: " + id + ", name: "
							+ (info == null ? null : info.getName()), e);
		}
		return true;
	}

	/**
	 * When the main proxy is running, only its WSDL map is consulted, even if the service was
	 * placed on a standby. Otherwise the first running standby that hosts the id supplies the
	 * address. The result is null when nothing matches, and a missing main proxy makes
	 * getRuntimeServerProxy throw instead of falling through to the standbys.
	 */
	private String getWsdlUrl(String id) throws ESBException {
		if (this.getRuntimeServerProxy().getStatus() == ProxyStatus.RUNNING) {
			return this.getRuntimeServerProxy().getDeployedWsdlMap().get(id);
		} else {
			for (RuntimeServerProxy proxy : this.getRuntimeServerProxyList()) {
				if (proxy.getStatus() == ProxyStatus.RUNNING
						&& proxy.getWebServices().containsKey(id)) {
					return proxy.getDeployedWsdlMap().get(id);
				}
			}
		}
		return null;
	}

	/**
	 * The checks run in a fixed order: a proxy must be running, then the load balancer must be up,
	 * then the duplicate check runs. So an id that is already recorded still fails when no server
	 * or load balancer is available.
	 */
	private boolean deployWSInner(WSCommInfo info) throws Exception {
		if (!ControlUtil.hasRunningProxy()) {
			throw new ESBException(ExceptionCode.CTRL_CENTER_NO_RUNTIMESERVER,
					"No Runtime Server running.");
		}

		if (!LoadBalanceUtil.checkLBServerStatus()) {
			throw new ESBException(ExceptionCode.CTRL_CENTER_NO_LOADBALANCER,
					"No LoadBalancer Server running.");
		}
		if (deployedWebServices.containsKey(info.getId())) {
			return true;
		}
		ClusterAttribute clusterAttribute = info.getClusterAttribute();
		boolean success = false;
		// NONE deploys on the main proxy only, and only while it is running; standbys are never
		// tried.
		if (clusterAttribute == ClusterAttribute.NONE) {
			if (this.getRuntimeServerProxy().getStatus() == ProxyStatus.RUNNING
					&& this.getRuntimeServerProxy().deployWS(info)) {
				success = true;
			}
		} else if (clusterAttribute == ClusterAttribute.LOAD_BALANCE) {
			// LOAD_BALANCE tries the main proxy and every standby. A failure on one proxy is
			// logged and skipped, and a single acceptance is enough for success. For example, with
			// three running proxies where two throw, the service still counts as deployed.
			List<RuntimeServerProxy> proxys = getAllProxys();
			for (RuntimeServerProxy proxy : proxys) {
				if (proxy.getStatus() == ProxyStatus.RUNNING) {
					try {
						if (proxy.deployWS(info))
							success = true;
					} catch (Exception e) {
						logger.error("Deploy load balance webservice fail, runtime server address ["
								+ proxy.getAddress().getHost()
								+ ":"
								+ proxy.getAddress().getPort()
								+ "], wsId ["
								+ info.getId() + "].", e);
					}
				}
			}
		} else if (clusterAttribute == ClusterAttribute.HOT_BACKUP) {
			// 如果有多个代理是同一个任务的热备，选择权最小的代理部署
			RuntimeServerProxy minProxy = ControlUtil.getMinWeightProxy(
					this.getRuntimeServerProxy(),
					this.getRuntimeServerProxyList(), true);
			// A null proxy or a refusal leaves success false, so the method ends in the
			// CTRL_CENTER failure below.
			if (minProxy != null && minProxy.deployWS(info))
				success = true;
		}
		// The id is recorded before the WSDL lookup and the WSHelper update. If either of those
		// throws, the entry stays in place, and later deploys of the id return true at once.
		if (success) {
			deployedWebServices.put(info.getId(), new ClusterInfo(
					info.getClusterAttribute(), info.getWeight()));
			String wsdlUrl = getWsdlUrl(info.getId());
			logger.info("web服务发布成功：" + wsdlUrl);
			WSHelper.updateWSDL2SRAnd2StateInfo(info.getId(), wsdlUrl);
			WebServiceType serviceType = WSHelper.parseWSType(info);
			if (WebServiceType.AGENT == serviceType) {
				// 如果是代理服务，通知进行注册服务代理
				notifySR4Agent(info);
			}
			return success;
		} else {
			// Reached when no proxy accepted the service, including when the chosen proxies were
			// not running.
			throw new ESBException(ExceptionCode.CTRL_CENTER,
					"Deploy webservice fail.");
		}
	}

	/**
	 * Builds a RegisterAgentEvent from the agent service's fields, with this node's router name as
	 * the route. It then sends the event to the service registry's route, which is looked up
	 * through SRManager with a 3000 ms timeout. Any failure here, including a failed cast to
	 * WSAgentInfo, is only logged, so the deployment already recorded stays in place.
	 */
	private void notifySR4Agent(WSCommInfo info) {
		try {
			WSAgentInfo wsAgentInfo = (WSAgentInfo) info;
			RegisterAgentEvent registerAgentEvent = new RegisterAgentEvent();
			AgentInfo agentInfo = new AgentInfo();
			agentInfo.setAgentServiceName(wsAgentInfo.getServiceName());
			agentInfo.setDescription(wsAgentInfo.getDescription());
			agentInfo.setId(info.getId());
			agentInfo.setRouteName(MQUtil.getRouterName());
			agentInfo.setUserId(wsAgentInfo.getUserId());
			agentInfo.setWsId(wsAgentInfo.getOriginalServiceId());
			registerAgentEvent.setAgentInfo(agentInfo);

			String srRouteName = SRManager.getSRManager(3000L).getSRCommonManager().getSRRouteName();
			EventManager.sendEvent(srRouteName, registerAgentEvent);
		} catch (Exception e) {
			logger.error("从SR代理服务后，通知失败", e);
		}

	}

	/**
	 * Unlike deployWebService, every exception, ESBException included, is wrapped in a new
	 * CTRL_CENTER ESBException that carries the id.
	 */
	@Override
	public boolean stopWebService(String id) throws ESBException {
		try {
			WSCommInfo info = ControlUtil.getWebServiceInfo(id);
			this.stopWSInner(info);
			ESBLogger.log(OperationType.STOP, id, info.getName(),
					ResourceType.WS, "停止Web服务, id:" + id + ", name:"
							+ info.getName());
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER,
					"stop webservice fail, webservice id: " + id, e);
		}
		return true;
	}

	/**
	 * Returns true without contacting any proxy when the id was never recorded. When no proxy runs
	 * at all, the id is simply forgotten.
	 */
	private boolean stopWSInner(WSCommInfo info) throws ESBException {
		if (!deployedWebServices.containsKey(info.getId()))
			return true;
		// 没有运行的服务器，则直接取消部署
		if (!ControlUtil.hasRunningProxy()) {
			deployedWebServices.remove(info.getId());
			return true;
		}
		ClusterAttribute clusterAttribute = info.getClusterAttribute();
		boolean success = false;
		// NONE stops only on a running main proxy that actually hosts the service. Otherwise
		// success stays false and an exception follows while the id remains recorded.
		if (clusterAttribute == ClusterAttribute.NONE) {
			if (this.getRuntimeServerProxy().getStatus() == ProxyStatus.RUNNING
					&& this.getRuntimeServerProxy().getWebServices()
							.containsKey(info.getId())
					&& this.getRuntimeServerProxy().stopWS(info)) {
				success = true;
			}
		} else if (clusterAttribute == ClusterAttribute.LOAD_BALANCE) {
			List<RuntimeServerProxy> proxys = this.getAllProxys();
			// LOAD_BALANCE starts from success and turns it false on any refusal or exception.
			// Proxies that do not host the id, or are not running, are skipped, so if no proxy
			// hosts it the stop still counts as successful.
			success = true;
			for (RuntimeServerProxy proxy : proxys) {
				if (proxy.getWebServices().containsKey(info.getId())) {
					if (proxy.getStatus() == ProxyStatus.RUNNING) {
						try {
							if (!proxy.stopWS(info)) {
								success = false;
							}
						} catch (Exception e) {
							logger.error("Undeploy load balance webservice fail, runtime server address ["
									+ proxy.getAddress().getHost()
									+ ":"
									+ proxy.getAddress().getPort()
									+ "], wsId ["
									+ info.getId() + "].", e);
							success = false;
						}
					}
				}
			}
		} else if (clusterAttribute == ClusterAttribute.HOT_BACKUP) {
			// HOT_BACKUP looks for the single proxy hosting the service. The first hosting standby
			// overrides a main-proxy match. If that proxy is not running, the stop fails and the
			// id stays recorded.
			RuntimeServerProxy runningProxy = null;
			if (this.getRuntimeServerProxy().getWebServices()
					.containsKey(info.getId())) {
				runningProxy = this.getRuntimeServerProxy();
			}
			for (RuntimeServerProxy proxy : this
					.getRuntimeServerProxyList()) {
				if (proxy.getWebServices().containsKey(info.getId())) {
					runningProxy = proxy;
					break;
				}
			}
			if (runningProxy != null
					&& runningProxy.getStatus() == ProxyStatus.RUNNING) {
				if (runningProxy.stopWS(info))
					success = true;
			}

		}
		// The record is removed only on success, so a failed stop leaves the id recorded and can
		// be retried.
		if (success) {
			deployedWebServices.remove(info.getId());
			logger.info("Web服务卸载成功：" + info.getServiceName());
		} else {
			throw new ESBException(ExceptionCode.CTRL_CENTER,
					"Undeploy webservice fail.");
		}
		return success;
	}

	/**
	 * Asks the running proxies directly rather than deployedWebServices, so the answer is true
	 * only while some running proxy hosts the id. hasWebService answers from the record instead.
	 */
	@Override
	public boolean isWeServiceDeployed(String id) throws ESBException {
		List<RuntimeServerProxy> runningProxys = ControlUtil
				.getProxysByStatus(ProxyStatus.RUNNING);
		for (RuntimeServerProxy proxy : runningProxys) {
			if (proxy.getWebServices().containsKey(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new map of the recorded entries whose cluster attribute matches; changing the
	 * result does not touch deployedWebServices.
	 */
	public Map<String, ClusterInfo> getDeployedWSByStatus(
			ClusterAttribute clusterAttribute) {

		Map<String, ClusterInfo> result = new HashMap<String, ClusterInfo>();
		for (Map.Entry<String, ClusterInfo> entry : deployedWebServices.entrySet()) {
			if (entry.getValue().getClusterAttribute() == clusterAttribute) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	@Override
	public boolean hasWebService(String id) {
		return deployedWebServices.containsKey(id);
	}

	/**
	 * Collects WSDL addresses from the main proxy only, so standby deployments are not listed. The
	 * guard only needs some proxy running, so a main proxy that exists but is not running is still
	 * queried.
	 */
	@Override
	public List<String> getDeployedWSUrls() throws ESBException {
		if (!ControlUtil.hasRunningProxy()) {
			throw new ESBException(ExceptionCode.CTRL_CENTER_NO_RUNTIMESERVER,
					"No Runtime Server running.");
		}
		Map<String, String> map = this.getRuntimeServerProxy()
				.getDeployedWsdlMap();
		List<String> wsdlList = new ArrayList<String>();
		for (String wsdl : map.values()) {
			wsdlList.add(wsdl);
		}
		return wsdlList;
	}

	/**
	 * Like the two methods below, this checks that some proxy is running and then answers from the
	 * main proxy alone.
	 */
	@Override
	public Map<String, WSPublishedInfo> getWSPublishedInfoList(String categoryId)
			throws ESBException {
		if (!ControlUtil.hasRunningProxy()) {
			logger.error("没有可用的运行服务器");
			throw new ESBException(ExceptionCode.CTRL_CENTER_NO_RUNTIMESERVER,
					"No Runtime Server running.");
		}
		return this.getRuntimeServerProxy().getWSPublishedInfoList(categoryId);
	}

	@Override
	public WSPublishedInfo getWSPublishedInfoById(String serviceId)
			throws ESBException {
		if (!ControlUtil.hasRunningProxy()) {
			throw new ESBException(ExceptionCode.CTRL_CENTER_NO_RUNTIMESERVER,
					"No Runtime Server running.");
		}
		WSPublishedInfo publishedInfo = this.getRuntimeServerProxy()
				.getWSPublishedInfoById(serviceId);
		return publishedInfo;
	}

	@Override
	public void updateWSPublishedInfoStatus(String serviceId,
			WSStateInfo.RegisterState status) throws ESBException {
		if (!ControlUtil.hasRunningProxy()) {
			throw new ESBException(ExceptionCode.CTRL_CENTER_NO_RUNTIMESERVER,
					"No Runtime Server running.");
		}
		this.getRuntimeServerProxy().updateWSPublishedInfoStatus(serviceId,
				status);
	}

	/**
	 * Reaches the configuration server's monitor manager through the given router with a 30000 ms
	 * timeout; only IOException is wrapped. The paging arguments are passed after serviceIds, an
	 * order different from this method's parameters.
	 */
	@Override
	public List<WebServiceStatisticInfo> listWebServiceStasticInfos(
			String serviceName, long currentpage, long pagesize,
			String routerName, List<String> serviceIds, Timestamp startTime,
			Timestamp endTime) throws ESBException {
		try {
			IWSMonitorManager wsMonitorManager = InterfaceManager.getRemote(
					routerName, 30000L)
					.getConfigurationServer().getWSMonitorManager();
			return wsMonitorManager.listWebServiceStasticInfos(serviceName,
					serviceIds, currentpage, pagesize, startTime, endTime);
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER,
					"get web service statistic infomation fail.", e);
		}
	}

	/**
	 * Uses the same remote path as listWebServiceStasticInfos, returning chart data for the given
	 * time type.
	 */
	@Override
	public List<WebServiceStatisticChart> listStatisticChartInfos(
			String serviceId, String routerName, Timestamp startTime,
			Timestamp endTime, WSStatisticTimeType timeType)
			throws ESBException {
		try {
			IWSMonitorManager wsMonitorManager = InterfaceManager.getRemote(
					routerName, 30000L)
					.getConfigurationServer().getWSMonitorManager();
			return wsMonitorManager.listStatisticChartInfos(serviceId,
					startTime, endTime, timeType);
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER,
					"get web service invoke log infomation fail.", e);
		}
	}

	/**
	 * Uses the same remote path, returning one page of invoke log records filtered by service
	 * types, id and state.
	 */
	@Override
	public PagingResult<WSInvokeLogInfo> listWebServiceInvokeLog(
			String[] serviceTypes, String serviceId, WSSecurityConstant.InvokeState state,
			String routerName, long currentpage, long pagesize,
			Timestamp startTime, Timestamp endTime) throws ESBException {
		try {
			IWSMonitorManager wsMonitorManager = InterfaceManager.getRemote(
					routerName, 30000L)
					.getConfigurationServer().getWSMonitorManager();
			return wsMonitorManager.listWSInvokeLogInfos(serviceTypes,
					serviceId, state, currentpage, pagesize, startTime, endTime);
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER,
					"get web service invoke log infomation fail.", e);
		}
	}

	
	/**
	 * Round-robin cursor for invokeWS. It is reset to 0 on reaching Integer.MAX_VALUE, so the
	 * post-increment never wraps to a negative value and the modulo index is never negative.
	 */
	int index = 0;
	
	@Override
	public HTTPResponse invokeWS(HTTPRequest request) {
		List<RuntimeServerProxy> proxies = ControlUtil
				.getProxysByStatus(ProxyStatus.RUNNING);
		if (proxies.isEmpty()) {
			throw new ESBRuntimeException(
					ExceptionCode.CTRL_CENTER_NO_RUNTIMESERVER,
					new ESBException(ExceptionCode.CTRL_CENTER_NO_RUNTIMESERVER,
							"No Runtime Server running."));
		}
		if (index == Integer.MAX_VALUE) {
			index = 0;
		}
		// With three running proxies, calls with index 0, 1, 2 and 3 go to proxies 0, 1, 2 and 0.
		// The running list is re-read on every call, so a change in running proxies shifts which
		// proxy the cursor lands on.
		RuntimeServerProxy proxy = proxies.get((index++) % proxies.size());
		RuntimeServerAddressConfig address = proxy.getAddress();
		// Only an IOException from reaching the runtime server is converted, and it is reported as
		// CTRL_CENTER_NO_RUNTIMESERVER, the same as an empty proxy list.
		try {
			IWSAdapter manager = InterfaceManager.getDefault()
					.getRuntimeServer(address).getWSAdapter();
			return manager.invoke(request);
		} catch (IOException e) {
			throw new ESBRuntimeException(
					ExceptionCode.CTRL_CENTER_NO_RUNTIMESERVER, e);
		}
	}

	/**
	 * The main proxy comes first, then the standbys. With no main proxy this throws, so
	 * LOAD_BALANCE deploy and stop fail even when standbys are running.
	 */
	private List<RuntimeServerProxy> getAllProxys() throws ESBException {
		List<RuntimeServerProxy> proxys = new ArrayList<RuntimeServerProxy>();
		proxys.add(this.getRuntimeServerProxy());
		proxys.addAll(this.getRuntimeServerProxyList());
		return proxys;
	}

	/**
	 * Gives every caller an ESBException rather than null when RuntimeServerController has no main
	 * proxy.
	 */
	private RuntimeServerProxy getRuntimeServerProxy() throws ESBException {
		if (RuntimeServerController.INSTANCE.getMainProxy() == null)
			throw new ESBException(ExceptionCode.CTRL_CENTER_NO_RUNTIMESERVER,
					"No Main Runtime Server running.");
		return (RuntimeServerController.INSTANCE.getMainProxy());
	}

	private List<RuntimeServerProxy> getRuntimeServerProxyList() {
		return (RuntimeServerController.INSTANCE.getStandbyProxys());
	}

}
