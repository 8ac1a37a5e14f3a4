/*
 * Creates and removes message-queue routing connectors toward other domain nodes. Each connector's
 * name is the fixed prefix followed by the node's router name. Both methods get the AMQ manager
 * from the default interface manager, act only after checking whether that connector exists, and
 * rethrow an IOException as an ESBException.
 */
package com.fensalor.esb.domain;

import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.mq.IAMQManager;
import com.fensalor.jms.client.admin.ConnectorConfigureInfo;

import java.io.IOException;

public class DomainConnectorHelper {

	public static final String CONNECTOR_PREFIX = "Domain_";

	public static void createDomainRoutingConnector(AbstractNodeInfo destNodeInfo) throws ESBException {

		if (destNodeInfo == null) {
			throw new ESBException(ExceptionCode.AMQ, "目标节点不能为空");
		}

		try {
			IAMQManager amqManager = InterfaceManager.getDefault().getAMQServer().getAMQManager();
			// The existence check makes creation repeatable: a second call for the same router
			// name leaves the existing connector as it is.
			if (amqManager.isConnectorExist(CONNECTOR_PREFIX + destNodeInfo.getRouterName()) == false) {
				ConnectorConfigureInfo info = new ConnectorConfigureInfo(CONNECTOR_PREFIX + destNodeInfo.getRouterName(), destNodeInfo.getIp(), destNodeInfo.getPort());
				info.setSoLinger(-1);
				info.setReuseAddress(false);
				amqManager.createRoutingConnector(info);
			}
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.DOMAIN, "创建MQ连接出错", e);
		}
	}

	/**
	 * Takes the bare router name and adds the prefix itself, so passing "R1" removes connector
	 * "Domain_R1". A name with no connector does nothing.
	 */
	public static void removeDomainConnector(String connectorName) throws ESBException {
		try {
			IAMQManager amqManager = InterfaceManager.getDefault().getAMQServer().getAMQManager();
			if (amqManager.isConnectorExist(CONNECTOR_PREFIX + connectorName)) {
				amqManager.removeConnector(CONNECTOR_PREFIX + connectorName);
			}
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.DOMAIN, "删除MQ连接出错", e);
		}
	}
}
