/*
 * Keeps the in-memory domain tree held by DomainService in step with edits and with its saved
 * copy. Static wrappers run lookups against the current global tree. The add and remove methods
 * take the DomainService class lock, change parent, child or agent lists, may replace the global
 * root, and then write the whole tree back through DomainConfigHelper. The private helpers they
 * call expect that lock to be held already. updateDomainFromUpdateDomain merges a received domain
 * into a local one by id.
 */
package com.fensalor.esb.domain;

import com.fensalor.esb.base.domain.helper.DomainConfigHelper;
import com.fensalor.esb.base.domain.helper.DomainHelper;
import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.util.Iterator;
import java.util.List;

public class DomainOperator extends DomainHelper {
	private static final Logger logger=Logger.getLogger(DomainOperator.class.getName());	
	
	/**
	 * Saves whatever tree DomainService holds now. It needs DomainService.getInstance(), which
	 * startService assigns before it does anything else.
	 */
	public static void writeGlobalDomainInfo() throws ESBException{
		DomainInfo globalDomainInfo=DomainService.getInstance().getGlobalDomainInfo();
		writeGlobalDomainInfo(globalDomainInfo);
	}
	
	public static void writeGlobalDomainInfo(DomainInfo globalDomainInfo) throws ESBException {
		DomainConfigHelper.writeGlobalDomainInfo(globalDomainInfo);
	}

	public static void writeLocalNodeId(String nodeId) throws ESBException {
		DomainConfigHelper.writeNodeId(nodeId);
	}

	public static DomainInfo readGlobalDomainInfo() {
		return DomainConfigHelper.readGlobalDomainInfo();
	}

	public static String readLocalNodeId() throws ESBException {
		return DomainConfigHelper.readNodeId();
	}

	public static DomainInfo findDomainByRouterName(String routerName) {
		DomainInfo domainInfo=DomainService.getInstance().getGlobalDomainInfo();
		return findDomainByRouterName(domainInfo, routerName);
	}

	public static DomainInfo findDomainByDomainId(String domainId) {
		DomainInfo domainInfo=DomainService.getInstance().getGlobalDomainInfo();
		return findDomainByDomainId(domainInfo, domainId);
	}

	public static DomainInfo findDomainByServerId(String serverNodeId) {
		return findDomainByServerId(getGlobalDomainInfo(), serverNodeId);
	}
	
	public static DomainInfo findDomainByNodeId(String nodeId) {
		return findDomainByNodeId(getGlobalDomainInfo(), nodeId);
	}

	public static AbstractNodeInfo findNodeByRouterName(String routerName) {
		return findNodeByRouterName(getGlobalDomainInfo(), routerName);
	}

	public static AbstractNodeInfo findNodeByNodeId(String nodeId) {
		DomainInfo domainInfo=DomainService.getInstance().getGlobalDomainInfo();
		return findNodeByNodeId(domainInfo, nodeId);
	}

	/**
	 * A null father or child is ignored without error. The duplicate check searches the global
	 * tree, not just father, and throws before anything changes.
	 */
	public static void addChildDomain(final DomainInfo father, final DomainInfo child) throws ESBException {
		if(father==null||child==null){
			return;
		}
		synchronized(DomainService.class){
			if(existDomain(child.getId())){
				//Domain中存在相同ID的Domain
				throw new ESBException(ExceptionCode.DOMAIN, "域中存在相同ID的Domain！");
			}
			father.getChildrenDomains().add(child);
			child.setParentDomain(father);
			//写入内存数据到文件中
			writeGlobalDomainInfo();
		}
	}
	public static void addFatherDomain(final DomainInfo father, final DomainInfo child) throws ESBException{
		if(father==null||child==null){
			return;
		}
		synchronized(DomainService.class){
			if(existDomain(father, child.getId())){
				//如果子域存在本域，则将本域从本域中删除，加入到新的父域中。
				removeChildDomain(father, father.getId(), child.getId());
			}
			father.getChildrenDomains().add(child);
			child.setParentDomain(father);
			// The root that getDomainRoot reaches from child becomes the global tree, so attaching
			// under a father changes which root is global. A null result keeps the old tree.
			DomainInfo global = getDomainRoot(child);
			if (global != null) {
				DomainService.getInstance().setGlobalDomainInfo(global);
			}
			//写入内存数据到文件中
			writeGlobalDomainInfo();
		}
	}

	public static void removeFatherDomain(final String fatherId,final String childId) throws ESBException{
		synchronized(DomainService.class){
			DomainInfo child=findDomainByDomainId(getGlobalDomainInfo(), childId);
			if(child!=null){
				// The method goes on only when the child's recorded parent id equals fatherId. A
				// child that is not found is ignored without a log.
				if(child.getParentDomainId()==null||!child.getParentDomainId().equals(fatherId)){
					logger.error("子域删除父域出错");
					return;
				}
				child.setParentDomain(null);
				// After detaching, the child is a root and becomes the whole global tree.
				// setGlobalDomainInfo also recomputes the local domain from it.
				DomainService.getInstance().setGlobalDomainInfo(child);
				writeGlobalDomainInfo();
			}
		}
	}
	
	public static void removeChildDomain(final String fatherId,final String childId) throws ESBException{
		synchronized(DomainService.class){
			removeChildDomain(getGlobalDomainInfo(), fatherId, childId);
		}
	}
	/**
	 * Expects the caller to hold the DomainService class lock. It removes only the first direct
	 * child of father with childId and writes once. If father or that child is absent, nothing is
	 * written.
	 */
	private static void removeChildDomain(DomainInfo domainInfo, final String fatherId, final String childId) throws ESBException{
		DomainInfo father=findDomainByDomainId(domainInfo, fatherId);
		if(father!=null){
			List<DomainInfo> childrenDomains=father.getChildrenDomains();
			for(Iterator<DomainInfo> it=childrenDomains.iterator();it.hasNext();){
				DomainInfo temp=it.next();
				if(temp.getId().equals(childId)){
					it.remove();
					writeGlobalDomainInfo();
					return;
				}
			}
		}
	}

	/**
	 * A null or empty domainId, or a null agent, is a no-op. An unknown domainId also ends as a
	 * no-op inside addAgentAsyn, because father is then null.
	 */
	public static void addAgent(final String domainId,final AgentInfo agent) throws ESBException{
		if(StringUtil.isNullOrEmpty(domainId) || agent == null){
			return;
		}
		synchronized(DomainService.class){
			DomainInfo father=findDomainByDomainId(getGlobalDomainInfo(), domainId);
			addAgentAsyn(father, agent);
		}
	}
	
	/**
	 * agent must be non-null, since addAgentAsyn reads its id.
	 */
	public static void addAgent(final DomainInfo father, final AgentInfo agent) throws ESBException{
		synchronized(DomainService.class){
			addAgentAsyn(father, agent);
		}
	}
	
	/**
	 * Has no lock of its own; both addAgent overloads call it while holding the DomainService
	 * class lock. Duplicates are checked only among father's direct agents, and a duplicate throws
	 * without changing the list.
	 */
	private static void addAgentAsyn(final DomainInfo father, final AgentInfo agent) throws ESBException{
		if(father==null){
			return;
		}
		if(!existAgent(father,agent.getId())){
			father.getAgents().add(agent);
			writeGlobalDomainInfo();
		}else{
			//Domain中存在相同ID的AGENT
			throw new ESBException(ExceptionCode.DOMAIN, "域中存在相同ID的AGENT！");
		}
	}
	
	public static void removeAgent(final String domainId, final String agentId) throws ESBException{
		if(StringUtil.isNullOrEmpty(domainId) ||StringUtil.isNullOrEmpty(agentId)){
			return;
		}
		synchronized(DomainService.class){
			DomainInfo father=findDomainByDomainId(getGlobalDomainInfo(), domainId);
			if(father==null){
				return;
			}
			// Removes only the first agent with agentId and writes once. An absent domain or agent
			// leaves both the tree and the file untouched.
			for(Iterator<AgentInfo> it=father.getAgents().iterator();it.hasNext();){
				AgentInfo temp=it.next();
				if(temp.getId().equals(agentId)){
					it.remove();
					writeGlobalDomainInfo();
					return;
				}
			}
		}
	}
	
	/**
	 * Attaches the local node to domain only when it is an agent that is not yet listed there.
	 */
	public static void addAgentDomain(final DomainInfo domain) throws ESBException{
		synchronized(DomainService.class){
			AbstractNodeInfo agent=DomainService.getInstance().getLocalNodeInfo();
			if(!(agent instanceof AgentInfo)){
				return;
			}
			if(!existAgent(domain, agent.getId())){
				domain.getAgents().add((AgentInfo)agent);
				DomainService.getInstance().setLocalDomainInfo(domain);
				// The local domain was set just above, but setGlobalDomainInfo recomputes it by
				// the local node id from the new root.
				DomainService.getInstance().setGlobalDomainInfo(getDomainRoot(domain));
				writeGlobalDomainInfo();
			}
		}
	}
	
	/**
	 * Replaces everything with a fresh DomainInfo that holds only the local agent; it becomes both
	 * the local domain and the global tree. A local node that is not an agent leaves everything as
	 * it was.
	 */
	public static void removeAgentDomain() throws ESBException{
		synchronized(DomainService.class){
			AbstractNodeInfo agent=DomainService.getInstance().getLocalNodeInfo();
			if(agent instanceof AgentInfo){
				DomainInfo globalDomainInfo=new DomainInfo();
				globalDomainInfo.getAgents().add((AgentInfo)agent);
				DomainService.getInstance().setLocalDomainInfo(globalDomainInfo);
				DomainService.getInstance().setGlobalDomainInfo(globalDomainInfo);
				writeGlobalDomainInfo();
			}
		}
	}
	
	/**
	 * Checks only the direct agents of domain. A null domain gives false.
	 */
	private static boolean existAgent(DomainInfo domain,String agentId){
		boolean find=false;
		if(domain!=null){
			for(AgentInfo temp:domain.getAgents()){
				if(temp.getId().equals(agentId)){
					find=true;
					break;
				}
			}
		}
		return find;
	}
	
	private static boolean existDomain(String domainId) {
		return existDomain(getGlobalDomainInfo(), domainId);
	}

	/**
	 * True when findDomainByDomainId returns something for the id in the given tree.
	 */
	private static boolean existDomain(DomainInfo domainInfo, String domainId){
		return findDomainByDomainId(domainInfo, domainId)!=null;
	}
	
	private static DomainInfo getGlobalDomainInfo(){
		return DomainService.getInstance().getGlobalDomainInfo();
	}
	
	/**
	 * Copies ip, name, port and state onto the existing node object, leaving its id and its place
	 * in the tree as they were.
	 */
	public static void updateNodeFromUpdateNode(AbstractNodeInfo nodeInfo, AbstractNodeInfo updateNodeInfo) {
		nodeInfo.setIp(updateNodeInfo.getIp());
		nodeInfo.setName(updateNodeInfo.getName());
		nodeInfo.setPort(updateNodeInfo.getPort());
		nodeInfo.setState(updateNodeInfo.getState());
	}	
	
	/**
	 * Merges updateDomain into domain by id. The name is copied; the server info is copied when
	 * absent, or else updated in place. Children and agents are then synced in two passes each.
	 * Matching children are kept as they are and not merged recursively. Example: local children
	 * [A, B] and update [B, C] first drop A, then add C, giving [B, C].
	 */
	public static void updateDomainFromUpdateDomain(DomainInfo domain, DomainInfo updateDomain) {
		domain.setName(updateDomain.getName());
		if (domain.getServerInfo() == null) {
			domain.setServerInfo(updateDomain.getServerInfo());
		} else {
			updateNodeFromUpdateNode(domain.getServerInfo(), updateDomain.getServerInfo());
		}

		// Walks backwards so that a removal does not shift entries still to be visited.
		for (int i = domain.getChildrenDomains().size() - 1; i >= 0; i--) {
			DomainInfo cLocalDomain = domain.getChildrenDomains().get(i);
			boolean exist = false;
			for (DomainInfo cUpdateDomain : updateDomain.getChildrenDomains()) {
				if (cLocalDomain.getId().equals(cUpdateDomain.getId())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				domain.removeChildDomain(cLocalDomain);
			}
		}

		// Adds each update child whose id is not among the local children left after the pass
		// above.
		for (DomainInfo cUpdateDomain : updateDomain.getChildrenDomains()) {
			boolean exist = false;
			for (DomainInfo cLocalDomain : domain.getChildrenDomains()) {
				if (cLocalDomain.getId().equals(cUpdateDomain.getId())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				domain.addChildDomain(cUpdateDomain);
			}
		}

		// Same backward removal pass, applied to agents.
		for (int i = domain.getAgents().size() - 1; i >= 0; i--) {
			AgentInfo cAgentInfo = domain.getAgents().get(i);
			boolean exist = false;
			for (AgentInfo cUpdateAgentInfo : updateDomain.getAgents()) {
				if (cAgentInfo.getId().equals(cUpdateAgentInfo.getId())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				domain.removeAgent(cAgentInfo);
			}
		}

		for (AgentInfo cUpdateAgentInfo : updateDomain.getAgents()) {
			boolean exist = false;
			for (AgentInfo cLocalAgentInfo : domain.getAgents()) {
				if (cLocalAgentInfo.getId().equals(cUpdateAgentInfo.getId())) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				domain.addAgent(cUpdateAgentInfo);
			}
		}
	}
	
	/**
	 * Follows parent links recursively to the top; for C under B under A it returns A.
	 * childDomainInfo must be non-null.
	 */
	public static DomainInfo findRootDomainInfo(DomainInfo childDomainInfo) {
		DomainInfo temp = childDomainInfo;
		if (temp.getParentDomain() != null) {
			temp = findRootDomainInfo(temp.getParentDomain());
		}
		return temp;
	}
	
}
