/*
 * Gives routing administration through three sources. It uses the routing manager MBean, kept in a
 * field after the first lookup, for connector configs and remote route information, and the
 * IMqManager from MQUtil for the routing table. The MQServer singleton supplies the local router
 * name and the remote router list. MBean and manager failures are rethrown as ESBException with
 * the AMQ code.
 */
package com.fensalor.esb.mq;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.mq.IAMQRouterManager;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.jms.client.admin.IMqManager;
import com.fensalor.jms.client.admin.JmsAdminException;
import com.fensalor.mq.routing.RemoteRouteInfo;
import com.fensalor.mq.routing.RoutingConnectorConfig;
import com.fensalor.mq.routing.RoutingManagerMBean;
import com.fensalor.mq.server.MQServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AMQRouterManager implements IAMQRouterManager {
	/**
	 * Starts out null and is filled on the first getRoutingManagerMBean call, then reused for the
	 * life of this object.
	 */
	private RoutingManagerMBean mBeanInstance;

	/**
	 * Once a non-null MBean is cached it is never looked up again; a null result leaves the field
	 * null, so the next call tries again.
	 */
	public RoutingManagerMBean getRoutingManagerMBean() {
		if (mBeanInstance == null)
			mBeanInstance = ESBBaseService.INSTANCE.getMBeanService(RoutingManagerMBean.OBJECT_NAME, RoutingManagerMBean.class);
		return mBeanInstance;
	}

	public List<RoutingConnectorConfig> getAllRoutingConnector() throws ESBException {
		try {
			return getRoutingManagerMBean().findRouteConfigs();
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to find all routing connector.", e);
		}
	}

	public RoutingConnectorConfig findRoutingConnector(String routeName) throws ESBException {
		try {
			return getRoutingManagerMBean().findRouteConfig(routeName);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to find routing connector : " + routeName, e);
		}
	}

	public void addRoutingConnector(RoutingConnectorConfig cinfo) throws ESBException {
		try {
			getRoutingManagerMBean().createRoutingConnector(cinfo);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to add routing connector.", e);
		}
	}

	public void removeRoutingConnnector(String name) throws ESBException {
		try {
			getRoutingManagerMBean().removeRoutingConnector(name);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to remove routing connector: " + name, e);
		}
	}

	public Set<String[]> findRoutingTable() throws ESBException {
		try {
			return getRoutingManagerMBean().findRoutingTable();
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to find routing table.", e);
		}
	}

	@Override
	public String getRouterName() {
		return MQServer.getInstance().getRouterName();
	}

	@Override
	public Collection<?> getRoutingTable() throws ESBException {
		IMqManager mqManager = MQUtil.getMqManager();
		if (mqManager == null) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to get routing tables: The mqManager is NULL.");
		}
		try {
			return mqManager.getRoutingTable();
		} catch (JmsAdminException e) {
			throw new ESBException(ExceptionCode.AMQ, e);
		}

	}

	@Override
	public Collection<RemoteRouteInfo> getRemoteRouteInfos(boolean isClient) throws ESBException {

		try {
			return getRoutingManagerMBean().getRemoteRouteInfos(isClient);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to add routing connector.", e);
		}
	}

	@Override
	public List<String> getRemoteRouterNames(boolean isClient) throws ESBException {
		Collection<RemoteRouteInfo> remoteRouteInfos = getRemoteRouteInfos(isClient);
		if (!remoteRouteInfos.isEmpty()) {
			List<String> routerNames = new ArrayList<>();
			for (RemoteRouteInfo remoteRouteInfo : remoteRouteInfos) {
				routerNames.add(remoteRouteInfo.getRouteName());
			}
			return routerNames;
		}
		return Collections.emptyList();
	}

	@Override
	public Set<String> getRemoteRouters() throws ESBException {
		// The comma-separated list is split without trimming, so "a, b" yields "a" and " b". The
		// set drops duplicates and order, so "a,b,a" becomes {a, b}.
		String[] remNamesArr = MQServer.getInstance().getRemoteRouters().split(",");
		Set<String> remoSet = new HashSet<>();
		remoSet.addAll(Arrays.asList(remNamesArr));
		return remoSet;
	}

}
