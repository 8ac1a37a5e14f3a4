package com.fensalor.esb.base.domain;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

/**
 * <p>
 * 域修改管理接口。
 * </p>
 *
 */
@ImplClass(className = "com.fensalor.esb.domain.DomainModifyManager", aopListenerClass = ESBAopListener.class)
public interface IDomainModifyManager extends IDomainManager {
	/**
	 * <p>
	 * 同步全局域信息。
	 * </p>
	 */
	void synGlobalDomainInfo() throws ESBException;
	/**
	 * <p>
	 * 增加域。
	 * </p>
	 * 
	 * @param remoteHost
	 *            远程地址。
	 * @param remotePort
	 *            远程端口。
	 * @param userName
	 *            用户名。
	 * @param password
	 *            密码。
	 * @return 添加域。
	 */
	DomainInfo addDomain(final String remoteHost, final int remotePort, final String userName, final String password) throws ESBException;

	/**
	 * <p>
	 * 从域中删除。
	 * </p>
	 * 
	 * @param nodeId
	 *            节点Id。
	 * @param userName
	 *            用户名。
	 * @param password
	 *            密码。
	 */
	void removeDomainByID(final String nodeId, final String userName, final String password) throws ESBException;

	/**
	 * <p>
	 * 从域中删除。
	 * </p>
	 * 
	 * @param domainInfo
	 *            域信息。
	 * @param userName
	 *            用户名。
	 * @param password
	 *            密码。
	 */
	void removeDomain(final DomainInfo domainInfo, final String userName, final String password) throws ESBException;
	/**
	 * <p>
	 * 向域中添加代理。
	 * </p>
	 *
	 * @param remoteHost
	 *            远程地址。
	 * @param remotePort
	 *            远程端口。
	 * @param userName
	 *            用户名。
	 * @param password
	 *            密码。
	 * @return 添加代理。
	 */
	AgentInfo addAgent(final String remoteHost, final int remotePort, final String userName, final String password) throws ESBException;

	/**
	 * <p>
	 * 从域中删除代理。
	 * </p>
	 * 
	 * @param nodeId
	 *            节点Id。
	 * @param userName
	 *            用户名。
	 * @param password
	 *            密码。
	 */
	void removeAgentByID(final String nodeId, final String userName, final String password) throws ESBException;

	/**
	 * <p>
	 * 从域中删除代理。
	 * </p>
	 * 
	 * @param agentInfo
	 *            代理信息。
	 * @param userName
	 *            用户名。
	 * @param password
	 *            密码。
	 */
	void removeAgent(final AgentInfo agentInfo, final String userName, final String password) throws ESBException;
	
	/**
	 * <p>
	 * 是否可以加入父域。
	 * </p>
	 * 
	 * @return 执行结果。
	 */
	boolean canAddDomain(final DomainInfo domainInfo, final String userName, final String password) throws ESBException;

	/**
	 * <p>
	 * 是否可以加入代理。
	 * </p>
	 * 
	 * @return 执行结果。
	 */
	boolean canAddAgent(final AgentInfo agentInfo, final String userName, final String password) throws ESBException;

	/**
	 * <p>
	 * 编辑域名称。只适用于对应的扩展节点。
	 * </p>
	 * 
	 * @param name
	 *            域名称。
	 * @throws ESBException 业务异常
	 */
	void editDomainName(final String name) throws ESBException;

	/**
	 * <p>
	 * 编辑节点的名称。
	 * </p>
	 * 
	 * @param name
	 *            节点名称。
	 * @throws ESBException 业务异常
	 */
	void editNodeName(final String name) throws ESBException;
}
