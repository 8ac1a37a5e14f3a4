package com.fensalor.esb.base.domain;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

/**
 * <p>
 * 每个节点都有的，向数据中心进行通信的接口。
 * </p>
 *
 */
@ImplClass(className = "com.fensalor.esb.domain.DomainInnerManager", aopListenerClass = ESBAopListener.class)
public interface IDomainInnerManager {
	/**
	 * 通知父域有子域加入。
	 * 
	 * @param domainInfo
	 *            节点域信息。
	 * @param remoteHost
	 *            远程地址。
	 * @return 返回节点信息。
	 */
	DomainInfo notifyChildDomainAdd(DomainInfo domainInfo, String remoteHost) throws ESBException;

	/**
	 * 通知父域子域删除。
	 */
	void notityChildDomainDel() throws ESBException;

	/**
	 * <p>
	 * 通知本地域有代理加入。
	 * </p>
	 * 
	 * @param domainInfo
	 *            域信息。
	 * @param remoteHost
	 *            远程地址。
	 * @return 返回节点信息。
	 */
	AgentInfo notifyAgentAdd(DomainInfo domainInfo, String remoteHost) throws ESBException;

	/**
	 * <p>
	 * 通知本地域有代理被删除。
	 * </p>
	 */
	void notifyAgentDel() throws ESBException;

}
