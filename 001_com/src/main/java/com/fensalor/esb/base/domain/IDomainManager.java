package com.fensalor.esb.base.domain;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.NodeState;
import com.fensalor.esb.base.domain.model.ServerInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;
import java.util.Map;

/**
 * 域接口。
 *
 */
@ImplClass(className = "com.fensalor.esb.domain.DomainManager", aopListenerClass = ESBAopListener.class)
public interface IDomainManager {
	/**
	 * 获得域的版本。
	 * @return 版本。
	 */
	String getDomainVersion();
	/**
	 * <p>
	 * 获得全局域模型视图。
	 * </p>
	 * 
	 * @return 返回域模型 信息。
	 */
	DomainInfo getGlobalDomainInfo();

	/**
	 * <p>
	 * 获得局部域模型。
	 * </p>
	 * 
	 * @return 返回域模型 信息。
	 */
	DomainInfo getLocalDomainInfo();

	/**
	 * <p>
	 * 获得本地域节点信息。
	 * </p>
	 * 
	 * @return 节点信息。
	 */
	AbstractNodeInfo getLocalNodeInfo();

	/**
	 * <p>
	 * 查找节点信息。
	 * </p>
	 * 
	 * @param nodeId
	 *            节点ID。
	 * @return 节点信息。
	 */
	AbstractNodeInfo findNodeInfo(String nodeId);

	/**
	 * <p>
	 * 查找Agent节点信息。
	 * </p>
	 * 
	 * @param nodeId
	 *            节点ID。
	 * @return 节点信息。
	 */
	AgentInfo findAgentInfo(String nodeId);

	/**
	 * <p>
	 * 查找ESB节点信息。
	 * </p>
	 * 
	 * @param nodeId
	 *            节点ID。
	 * @return 节点信息。
	 */
	ServerInfo findServerInfo(String nodeId);

	/**
	 * <p>
	 * 查询域信息。
	 * </p>
	 * 
	 * @param domainId
	 *            域ID。
	 * @return 返回域信息。
	 */
	DomainInfo findDomainInfo(String domainId);

	/**
	 * <p>
	 * 查找父域信息。
	 * </p>
	 * 
	 * @param domainId
	 *            父域ID。
	 * @return 返回父域 信息。
	 */
	DomainInfo findParentDomain(String domainId);

	/**
	 * <p>
	 * 查询当前域的子域。
	 * </p>
	 * 
	 * @param domainId
	 *            域ID。
	 * @return 返回域信息列表。
	 */
	List<DomainInfo> findChildrenDomain(String domainId);

	/**
	 * <p>
	 * 判断节点是否为子域。
	 * </p>
	 * 
	 * @param domainId
	 *            子域ID。
	 * @return 判断是子域范围内的节点。
	 */
	boolean isChild(String domainId) throws ESBException;

	/**
	 * <p>
	 * otSID为当前节点，判断当前节点是否为父域。
	 * </p>
	 * 
	 * @param otSID
	 *            otSID为该分支otSID。
	 * @return 是否是父域管理范围内的节点。
	 */
	boolean isParent(String otSID) throws ESBException;

	/**
	 * <p>路由名 -> 节点状态
	 * </p>
	 * @return key-路由名, value-节点状态。
	 */
	Map<String,NodeState> routerNameMapNodeState() throws  ESBException;
}
