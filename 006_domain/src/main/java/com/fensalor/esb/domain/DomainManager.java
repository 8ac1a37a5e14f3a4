/*
 * Answers read-only queries over the domain model held by DomainService: the global and local
 * domain trees, the local node, and node or domain lookups by id through DomainOperator. Typed
 * lookups narrow the generic node result with instanceof. Parent and child tests are made relative
 * to the current local domain. The router-name state map is rebuilt from the global domain on
 * every call.
 */
package com.fensalor.esb.domain;

import com.fensalor.esb.base.domain.IDomainManager;
import com.fensalor.esb.base.domain.helper.DomainHelper;
import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.NodeState;
import com.fensalor.esb.base.domain.model.ServerInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.product.ESBVersionHelper;
import com.fensalor.logging.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainManager implements IDomainManager {

	private static final Logger logger = Logger.getLogger(DomainManager.class.getName());

	/**
	 * The domain version is the product version, not a value stored on any domain.
	 */
	public String getDomainVersion() {
		return ESBVersionHelper.getVersion();
	}

	public DomainInfo getGlobalDomainInfo() {
		return DomainService.getInstance().getGlobalDomainInfo();
	}

	@Override
	public DomainInfo getLocalDomainInfo() {
		return DomainService.getInstance().getLocalDomainInfo();
	}

	@Override
	public AbstractNodeInfo getLocalNodeInfo() {
		return DomainService.getInstance().getLocalNodeInfo();
	}

	public AbstractNodeInfo findNodeInfo(String nodeId) {
		AbstractNodeInfo nodeInfo = DomainOperator.findNodeByNodeId(nodeId);
		return nodeInfo;
	}

	/**
	 * instanceof is false for null, so both an unknown id and a node of another kind give null
	 * here; findServerInfo below follows the same rule.
	 */
	public AgentInfo findAgentInfo(String agentId) {
		AbstractNodeInfo nodeInfo = DomainOperator.findNodeByNodeId(agentId);
		if (nodeInfo instanceof AgentInfo) {
			return (AgentInfo) nodeInfo;
		}
		return null;
	}

	public ServerInfo findServerInfo(String serverId) {
		AbstractNodeInfo nodeInfo = DomainOperator.findNodeByNodeId(serverId);
		if (nodeInfo instanceof ServerInfo) {
			return (ServerInfo) nodeInfo;
		}
		return null;
	}

	public DomainInfo findDomainInfo(String domainId) {
		return DomainOperator.findDomainByDomainId(domainId);
	}

	/**
	 * An unknown domain id and a root domain with no parent can both come back as null.
	 */
	public DomainInfo findParentDomain(String domainId) {
		DomainInfo domainInfo = findDomainInfo(domainId);
		if (domainInfo != null) {
			return domainInfo.getParentDomain();
		}
		return null;
	}

	/**
	 * An unknown id gives an immutable empty list rather than null, so callers can iterate without
	 * a null check. A known id gives the domain's own list.
	 */
	public List<DomainInfo> findChildrenDomain(String domainId) {
		DomainInfo domainInfo = findDomainInfo(domainId);
		if (domainInfo != null) {
			return domainInfo.getChildrenDomains();
		}
		return Collections.emptyList();
	}

	/**
	 * The local domain is fetched again on every call, so the answer follows the current local
	 * domain.
	 */
	public boolean isChild(String id) throws ESBException {
		return DomainOperator.isChild(getLocalDomainInfo(), id);
	}

	public boolean isParent(String domainID) throws ESBException {
		return DomainOperator.isParent(getLocalDomainInfo(), domainID);
	}

	/**
	 * A new HashMap is created on each call and filled by DomainHelper from the global domain, so
	 * changes a caller makes to it do not affect other callers.
	 */
	public Map<String, NodeState> routerNameMapNodeState() throws ESBException {

		Map<String, NodeState> stateMap = new HashMap<String, NodeState>();
		DomainInfo globalDomainInfo = getGlobalDomainInfo();
		DomainHelper.routerNameMapNodeState(globalDomainInfo, stateMap);

		return stateMap;
	}

}
