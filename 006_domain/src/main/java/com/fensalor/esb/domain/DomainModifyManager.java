/*
 * Changes the domain tree from the administering node: it attaches and detaches child domains and
 * agents on remote nodes, and renames the local domain or node. Each add or remove opens a
 * logged-in socket client to the remote node. It checks the remote through an IDomainManager
 * proxy, creates or removes a routing connector, and notifies the remote through
 * IDomainInnerManager. It then builds a delta message while holding the DomainService.class lock
 * and passes it to handle. On failure, the connector step is undone, and so is the remote
 * notification if the remote already accepted. The cause is rethrown as an ESBException, and the
 * client is closed in finally.
 */
package com.fensalor.esb.domain;

import com.fensalor.esb.base.communication.CommClient;
import com.fensalor.esb.base.communication.socket.client.CommSocketClient;
import com.fensalor.esb.base.domain.IDomainInnerManager;
import com.fensalor.esb.base.domain.IDomainManager;
import com.fensalor.esb.base.domain.IDomainModifyManager;
import com.fensalor.esb.base.domain.helper.DomainConfigHelper;
import com.fensalor.esb.base.domain.helper.DomainHelper;
import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.ServerInfo;
import com.fensalor.esb.base.domain.model.delta.DeltaMessage;
import com.fensalor.esb.base.domain.model.syn.SynRequestMessage;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.DomainType;
import com.fensalor.esb.base.mq.IAMQMessageManager;
import com.fensalor.esb.base.product.ProductType;
import com.fensalor.esb.base.usermanager.IUserLoginManager;
import com.fensalor.esb.base.usermanager.model.ESBUserToken;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.domain.handler.MessageFactory;
import com.fensalor.esb.domain.listener.NodeInfoChangeHelper;
import com.fensalor.esb.domain.log.ESBDomainLogger;
import com.fensalor.logging.Logger;

import java.io.IOException;

/**
 * 负责修改整个域内的数据,用于域管理界面
 */
public class DomainModifyManager extends DomainManager implements
		IDomainModifyManager {
	/** 创建客户端的默认超时时间 */
	public static final int DEFAULT_TIME_OUT = 30000;

	/**
	 * 日志
	 */
	private static final Logger logger = Logger
			.getLogger(DomainModifyManager.class.getName());

	/**
	 * No remote client is involved: the sync request is built from the local node info and handed
	 * straight to the AMQ message manager through handle.
	 */
	@Override
	public void synGlobalDomainInfo() throws ESBException {
		SynRequestMessage message = MessageFactory
				.createSynRequestMessage(DomainService.getInstance()
						.getLocalNodeInfo());
		this.handle(message);
	}
	
	@Override
	public DomainInfo addDomain(String ip, int port, String userName,
			String password) throws ESBException {
		AbstractNodeInfo localNodeInfo = DomainService.getInstance()
				.getLocalNodeInfo();
		// A blank IP is rejected after trimming, and port 0 is rejected. Any other port value goes
		// on to createClient unchecked.
		if (ip == null || "".equals(ip.trim()))
			throw new ESBException(ExceptionCode.DOMAIN, "IP不能为空");
		if (port == 0)
			throw new ESBException(ExceptionCode.DOMAIN, "端口不能为空或者0");
		// This self-check compares only the raw IP string and port, so another address string for
		// this host gets past it. canAddDomain later rejects a target whose id or router name
		// equals the local node's.
		if (ip.equals(localNodeInfo.getIp())) {
			if (port == localNodeInfo.getPort()) {
				throw new ESBException(ExceptionCode.DOMAIN, "不能添加本节点为子域");
			}
		}
		// Both are declared outside the try so that finally and the rollback can reach them. A
		// non-null cDomainInfo means the remote has already accepted being a child.
		CommClient client = null;
		DomainInfo cDomainInfo = null;
		try {
			client = this.createClient(ip, port, userName, password);
			IDomainManager manager = client
					.getProxy(IDomainManager.class);
			// The validation throws before any connector exists, so a rejection here needs no
			// rollback; only the finally block runs.
			this.canAddDomain(manager);
			AbstractNodeInfo destNodeInfo = manager.getLocalNodeInfo();
			try {
				// The connector is created first. Every failure after this point lands in the
				// catch below, which removes it again.
				DomainConnectorHelper.createDomainRoutingConnector(destNodeInfo);
				IDomainInnerManager domainInnerManager = client
						.getProxy(IDomainInnerManager.class);
				// 全局锁,做操作复制时加锁
				synchronized (DomainService.class) {
					// The remote is given this node's global domain tree and local router name as
					// its new parent, and returns its own domain info. The delta is built and
					// handled under the same lock, so this pairing of notify and delta cannot
					// interleave with another locked add or remove in this JVM.
					cDomainInfo = domainInnerManager.notifyChildDomainAdd(
							this.getGlobalDomainInfo(), this
									.getLocalDomainInfo().getServerInfo()
									.getRouterName());
					DeltaMessage mess = MessageFactory.addDomainMessByFather(
							DomainService.getInstance().getLocalDomainInfo(),
							cDomainInfo);
					this.handle(mess);
				}
				// The log entry is written only after the locked block succeeds. An exception from
				// logging would still trigger the rollback.
				ESBDomainLogger.log(DomainType.ADD_SUB_DOMAIN, cDomainInfo,
						destNodeInfo, "");
			} catch (Exception t) {
				// 如果发生异常则移除连接
				try {
					DomainConnectorHelper.removeDomainConnector(destNodeInfo
							.getRouterName());
				} catch (ESBException e) {
					logger.error("连接失败时移除被添加的路由", e);
				}
				// The remote is asked to detach only if notifyChildDomainAdd returned. For
				// example, if handle fails after a successful notify, cDomainInfo is set and the
				// remote is told to detach. If the notify itself failed, the remote never changed.
				if (cDomainInfo != null) {
					try {
						client
								.getProxy(IDomainInnerManager.class)
								.notityChildDomainDel();
					} catch (Exception e) {
						logger.error("通知子域解除失败", e);
					}
				}
				// Rollback errors are only logged, so the original cause is the one that reaches
				// the caller.
				throw new ESBException(ExceptionCode.DOMAIN, t);
			}
		} finally {
			closeClient(client);
		}
		// This is the child domain info as reported by the remote. It is returned only when every
		// step succeeded.
		return cDomainInfo;
	}

	/**
	 * 删除域
	 * 
	 * @param targetId 要删除的域id
	 * @param userName
	 * @param password
	 * @throws ESBException
	 */
	public void removeDomainByID(String targetId, String userName,
			String password) throws ESBException {
		// Before connecting, the id is checked locally. It must be in the local domain tree, and
		// its parent id must equal the local domain id. For example, a grandchild whose parent is
		// a child domain fails here, so only direct children can be removed.
		if (StringUtil.isNullOrEmpty(targetId)) {
			throw new ESBException(ExceptionCode.DOMAIN, "域ID不能为空");
		}
		DomainInfo domainInfo = DomainOperator.findDomainByDomainId(
				DomainService.getInstance().getLocalDomainInfo(), targetId);
		if (domainInfo == null)
			throw new ESBException(ExceptionCode.DOMAIN, "找不到域：" + targetId);
		if (!DomainService.getInstance().getLocalDomainInfo().getId().equals(
				domainInfo.getParentDomainId())) {
			throw new ESBException(ExceptionCode.DOMAIN, "对方节点非本域的子域,不能删除："
					+ targetId);
		}
		this.removeDomain(domainInfo, userName, password);
	}

	/**
	 * 删除域
	 * 
	 * @param target
	 * @param userName
	 * @param password
	 * @throws ESBException
	 */
	public void removeDomain(DomainInfo target, String userName,
			String password) throws ESBException {
		// The remote is contacted at the server address stored in the given info. The parent check
		// is then repeated against the remote's own view of itself.
		ServerInfo serverInfo = target.getServerInfo();
		CommClient client = null;
		try {
			client = this.createClient(serverInfo.getIp(), serverInfo.getPort(),
					userName, password);
			IDomainManager manager = client
					.getProxy(IDomainManager.class);

			// This stays null until the connector is removed. The rollback uses it to tell whether
			// there is a route to rebuild.
			ServerInfo removedServer = null;
			try {
				DomainInfo cDomainInfo = manager.getLocalDomainInfo();
				AbstractNodeInfo cNodeInfo = manager.getLocalNodeInfo();
				// A null parent id means the remote considers itself a root domain. A parent id
				// different from the local domain id means it belongs to another domain. Both are
				// refused.
				if (cDomainInfo.getParentDomainId() == null
						|| !DomainService
								.getInstance()
								.getLocalDomainInfo()
								.getId()
								.equals(cDomainInfo.getParentDomainId())) {
					throw new ESBException(ExceptionCode.DOMAIN,
							"对方节点非本域的子域,不能删除");
				}
				IDomainInnerManager domainInnerManager = client
						.getProxy(IDomainInnerManager.class);
				// The remote is notified before the local connector is removed. If the notify
				// fails, nothing has changed locally, removedServer is still null, and the catch
				// only rethrows.
				domainInnerManager.notityChildDomainDel();
				// 如果通知成功,则移除连接
				DomainConnectorHelper.removeDomainConnector(cDomainInfo
						.getServerInfo().getRouterName());
				removedServer = cDomainInfo.getServerInfo();
				// 加锁
				synchronized (DomainService.class) {
					// The delete delta is built from the remote's own domain info, under the same
					// class lock the add methods use.
					DeltaMessage mess = MessageFactory
							.delDomainMessByFather(DomainService.getInstance()
									.getLocalDomainInfo(), cDomainInfo);
					this.handle(mess);
				}
				ESBDomainLogger.log(DomainType.DELETE_SUB_DOMAIN, cDomainInfo,
						cNodeInfo, "");
			} catch (Exception t) {
				try {
					// The route is rebuilt from the server info kept when it was removed, and only
					// if it was removed.
					if (removedServer != null)
						DomainConnectorHelper.createDomainRoutingConnector(removedServer);
				} catch (Exception e) {
					logger.error("恢复被删除的路由连接失败", e);
				}
				// Unlike the other methods here, the cause's message is passed on explicitly when
				// wrapping.
				throw new ESBException(ExceptionCode.DOMAIN, t.getMessage(), t);
			}
		} finally {
			// 如果客户端不为空关闭
			closeClient(client);
		}
	}

	/**
	 * 删除代理
	 * 
	 * @param agentId
	 * @param userName
	 * @param password
	 * @throws ESBException
	 */
	public void removeAgentByID(String agentId, String userName,
			String password) throws ESBException {
		// The agent is found by a linear search over the local domain's agents by id. An unknown
		// id does nothing and raises no error, unlike removeDomainByID.
		if (StringUtil.isNullOrEmpty(agentId)) {
			throw new ESBException(ExceptionCode.DOMAIN, "代理ID不能为空");
		}
		DomainInfo info = DomainService.getInstance().getLocalDomainInfo();
		AgentInfo agentInfo = null;
		for (AgentInfo agent : info.getAgents()) {
			if (agent.getId().equals(agentId)) {
				agentInfo = agent;
				break;
			}
		}
		if (agentInfo != null) {
			removeAgent(agentInfo, userName, password);
		}
	}

	/**
	 * 删除代理
	 * 
	 * @param agentInfo
	 * @param userName
	 * @param password
	 * @throws ESBException
	 */
	public void removeAgent(AgentInfo agentInfo, String userName,
			String password) throws ESBException {
		// The passed agent info is used only to reach the remote node.
		CommClient client = null;
		try {
			client = this.createClient(agentInfo.getIp(), agentInfo.getPort(),
					userName, password);
			IDomainManager manager = client
					.getProxy(IDomainManager.class);
			// The agent info is replaced with the remote's own report, so the connector removal,
			// delta and log use the remote's router name and fields. The cast requires the remote
			// to report an AgentInfo.
			agentInfo = (AgentInfo) manager.getLocalNodeInfo();

			DomainInfo domain = manager.getLocalDomainInfo();

			try {
				IDomainInnerManager domainInnerManager = client
						.getProxy(IDomainInnerManager.class);
				// The order is: notify the agent, then remove the connector, then apply the delta
				// under the lock.
				domainInnerManager.notifyAgentDel();
				// 如果通知成功,则移除连接
				DomainConnectorHelper.removeDomainConnector(agentInfo
						.getRouterName());
				// 加锁
				synchronized (DomainService.class) {
					DomainInfo parentDomainInfo = DomainService.getInstance()
							.getLocalDomainInfo();
					DeltaMessage mess = MessageFactory.delAgentMessByFather(
							parentDomainInfo, agentInfo);
					this.handle(mess);
				}
				ESBDomainLogger.log(DomainType.DELETE_AGENT, domain, agentInfo,
						"");
			} catch (Exception t) {
				// On any failure inside this block, a connector to the remote-reported agent is
				// created again, and creation errors are only logged.
				try {
					DomainConnectorHelper
							.createDomainRoutingConnector(agentInfo);
				} catch (ESBException e) {
					logger.error("创建路由连接失败", e);
				}
				throw new ESBException(ExceptionCode.DOMAIN, t);
			}
		} finally {
			// 如果客户端不为空关闭
			closeClient(client);
		}
	}

	/**
	 * 增加代理节点.
	 * 
	 * 
	 * @param ip
	 * @param port
	 * @param userName
	 * @param password
	 * @return
	 * @throws ESBException
	 */
	public AgentInfo addAgent(String ip, int port, String userName,
			String password) throws ESBException {
		// There is no IP/port self-check here. canAddAgent instead rejects agents whose id or
		// router name is already found through DomainOperator.
		if (ip == null || "".equals(ip.trim()))
			throw new ESBException(ExceptionCode.DOMAIN, "IP不能为空");
		if (port == 0)
			throw new ESBException(ExceptionCode.DOMAIN, "端口不能为空或者0");
		CommClient client = null;
		AgentInfo cAgentInfo = null;
		try {
			client = this.createClient(ip, port, userName, password);
			IDomainManager manager = client
					.getProxy(IDomainManager.class);
			// 判断对方是否可以被添加
			this.canAddAgent(manager);
			// canAddAgent has checked the node type above, so this cast holds.
			AgentInfo agentInfo = (AgentInfo) manager.getLocalNodeInfo();
			// The remote's domain info is used only for the log entry.
			DomainInfo domain = manager.getLocalDomainInfo();
			// Despite its name, this is the remote agent's node info, fetched a second time. It
			// drives connector creation and the rollback removal.
			AbstractNodeInfo localNodeInfo = manager.getLocalNodeInfo();
			try {
				// 创建一个连接
				DomainConnectorHelper.createDomainRoutingConnector(localNodeInfo);
				IDomainInnerManager domainInnerManager = client
						.getProxy(IDomainInnerManager.class);
				// 加锁
				synchronized (DomainService.class) {
					// The agent is given the global domain info from DomainService and the local
					// router name. It returns its agent info, which goes into the add delta.
					cAgentInfo = domainInnerManager.notifyAgentAdd(
							DomainService.getInstance().getGlobalDomainInfo(),
							this.getLocalDomainInfo().getServerInfo()
									.getRouterName());
					DeltaMessage mess = MessageFactory.addAgentMessByFather(
							DomainService.getInstance().getLocalDomainInfo(),
							cAgentInfo);
					this.handle(mess);
				}
				ESBDomainLogger.log(DomainType.ADD_AGENT, domain, agentInfo, "");
			} catch (Exception t) {
				try {
					// 通知失败后,移除已经被创建的路由连接
					DomainConnectorHelper
							.removeDomainConnector(localNodeInfo
									.getRouterName());
				} catch (ESBException e) {
					logger.error("删除已被创建的路由连接失败", e);
				}
				// As in addDomain, the agent is told to detach only if notifyAgentAdd had returned
				// before the failure.
				if (cAgentInfo != null) {
					try {
						client
								.getProxy(IDomainInnerManager.class)
								.notifyAgentDel();
					} catch (Exception e) {
						logger.error("通知代理解除失败", e);
					}
				}
				throw new ESBException(ExceptionCode.DOMAIN, t);
			}
		} finally {
			// 如果客户端存在则关闭
			closeClient(client);
		}
		return cAgentInfo;
	}

	/**
	 * This returns true or throws; it never returns false. The client is created outside the try
	 * because createClient closes its own client when it fails.
	 */
	@Override
	public boolean canAddDomain(DomainInfo target, String userName,
			String password) throws ESBException {
		CommClient client = this.createClient(target.getServerInfo().getIp(),
				target.getServerInfo().getPort(), userName, password);
		try {
			IDomainManager manager = client
					.getProxy(IDomainManager.class);
			this.canAddDomain(manager);
			return true;
		} finally {
			closeClient(client);
		}
	}

	/**
	 * Same contract as the domain variant: true on success, otherwise the check's ESBException.
	 */
	@Override
	public boolean canAddAgent(AgentInfo agentInfo, String userName,
			String password) throws ESBException {
		CommClient client = this.createClient(agentInfo.getIp(), agentInfo
				.getPort(), userName, password);
		try {
			IDomainManager manager = client
					.getProxy(IDomainManager.class);
			this.canAddAgent(manager);
			return true;
		} finally {
			closeClient(client);
		}
	}
	/**
	 * 对目标节点进行判断,如果不能添加则抛出异常
	 * 
	 * @param manager
	 * @throws ESBException
	 */
	protected void canAddDomain(IDomainManager manager) throws ESBException {
		// Nodes running the agent product may not add domains. The cheap checks on the target's
		// node and parent run before the full tree scan in contains.
		if (ProductType.AESB_AGENT.equals(DomainService.getInstance()
				.getProductType()))
			throw new ESBException(ExceptionCode.DOMAIN, "Agent节点不允许添加域");
		// 判断当前节点是否可以被添加,
		// 1.如果不为serverInfo则不能添加
		// 2.如果id和本节点一样,说明是同一节点,不能添加
		// 3.如果router名称有节点一样,说明是同一节点,不能添加
		// 4.如果已经有上级域存在,不能再被添加
		// 5.如果目标域存在本域的id,不能添加
		// 6.如果下级域有本域内(包括上级)的id,无法添加
		AbstractNodeInfo destNodeInfo = manager.getLocalNodeInfo();
		if (!(destNodeInfo instanceof ServerInfo)) {
			throw new ESBException(ExceptionCode.DOMAIN, "节点类型不为AESB，无法添加");
		}
		AbstractNodeInfo localNodeInfo = DomainService.getInstance()
				.getLocalNodeInfo();
		if (localNodeInfo.getId().equals(destNodeInfo.getId())) {
			throw new ESBException(ExceptionCode.DOMAIN, "目标节点与当前节点的id相同");
		}
		if (localNodeInfo.getRouterName()
				.equals(destNodeInfo.getRouterName())) {
			throw new ESBException(ExceptionCode.DOMAIN, "目标节点与当前节点的路由名相同");
		}
		DomainInfo destDomainInfo = manager.getLocalDomainInfo();
		// 判断目标节点是否已有父域,不能被添加
		if (destDomainInfo.getParentDomainId() != null) {
			throw new ESBException(ExceptionCode.DOMAIN, "该节点已被AESB添加,不能重复添加");
		}
		// 判断目标域是否已有本域
		String domainId = DomainService.getInstance().getLocalDomainInfo()
				.getId();
		// If the local domain id appears anywhere in the target's tree, the target is an ancestor
		// of this domain and cannot become its child.
		if (DomainHelper.findDomainByDomainId(destDomainInfo, domainId) != null) {
			throw new ESBException(ExceptionCode.DOMAIN, "不能添加上级域为子域");
		}
		// 判断要添加的域内数据,是否有该域内已经存在的数据
		this
				.contains(DomainService.getInstance().getGlobalDomainInfo(),
						destDomainInfo);
	}

	/**
	 * This recurses over the target domain and all of its descendants. For each one it checks the
	 * domain id, the server id and router name, and every agent's id and router name against the
	 * whole source tree. The first clash throws an error naming the existing node. For example, a
	 * child agent with router name r1 fails if any server in the global tree already uses r1.
	 * Every domain in the target subtree must have server info.
	 */
	private void contains(DomainInfo src, DomainInfo target) throws ESBException {
		// 使用id进行包含的判断
		DomainInfo domainInfo = DomainHelper.findDomainByDomainId(src, target
				.getId());
		if (domainInfo != null) {
			throw new ESBException(ExceptionCode.DOMAIN, "不能添加子域，已存在相同ID的子域："
					+ domainInfo.getName() + "(" + domainInfo.getId() + ")");
		}
		AbstractNodeInfo nodeInfo = DomainHelper.findNodeByNodeId(src, target
				.getServerInfo().getId());
		if (nodeInfo != null) {
			throw new ESBException(ExceptionCode.DOMAIN, "不能添加子域，已存在相同ID的服务器："
					+ nodeInfo.getName() + "(" + nodeInfo.getId() + ")");
		}
		nodeInfo = DomainHelper.findNodeByRouterName(src, target
				.getServerInfo().getRouterName());
		if (nodeInfo != null) {
			throw new ESBException(ExceptionCode.DOMAIN,
					"不能添加子域，已存在相同路由名的服务器：" + nodeInfo.getName() + "("
							+ nodeInfo.getId() + ")");
		}
		// 判断代理节点
		for (AgentInfo agentInfo : target.getAgents()) {
			nodeInfo = DomainHelper.findNodeByNodeId(src, agentInfo.getId());
			if (nodeInfo != null) {
				throw new ESBException(ExceptionCode.DOMAIN,
						"不能添加子域，已存在相同ID的代理：" + nodeInfo.getName() + "("
								+ nodeInfo.getId() + ")");
			}
			nodeInfo = DomainHelper.findNodeByRouterName(src, agentInfo
					.getRouterName());
			if (nodeInfo != null) {
				throw new ESBException(ExceptionCode.DOMAIN, "不能添加子域，已存在相同路由名的代理："
						+ nodeInfo.getName() + "(" + nodeInfo.getId() + ")");
			}
		}
		// 遍历判断子域
		for (DomainInfo info : target.getChildrenDomains()) {
			this.contains(src, info);
		}
	}

	/**
	 * 判断目标节点是否能被添加,如果目标节点不能添加则抛出异常
	 * 
	 * @param manager
	 * @throws ESBException
	 */
	protected void canAddAgent(IDomainManager manager) throws ESBException {
		// A remote agent whose domain already has server info is attached to some server and is
		// refused. Uniqueness is checked by DomainOperator lookups by id and router name, not by a
		// contains scan.
		if (ProductType.AESB_AGENT.equals(DomainService.getInstance()
				.getProductType()))
			throw new ESBException(ExceptionCode.DOMAIN, "Agent节点不允许添加其他节点");
		AbstractNodeInfo targetNodeInfo = manager.getLocalNodeInfo();
		if (!(targetNodeInfo instanceof AgentInfo))
			throw new ESBException(ExceptionCode.DOMAIN, "节点类型不为Agent，无法添加");
		DomainInfo domainInfo = manager.getLocalDomainInfo();
		// 判断目标节点是否已有所属服务器,不能被添加
		if (domainInfo.getServerInfo() != null)
			throw new ESBException(ExceptionCode.DOMAIN, "该节点已被其它AESB添加");
		// 判断本域内是否存在id一样和router一样的节点
		AbstractNodeInfo info = DomainOperator.findNodeByNodeId(targetNodeInfo
				.getId());
		if (info != null) {
			throw new ESBException(ExceptionCode.DOMAIN, "本域已经存在该节点(ID相同)："
					+ info.getName() + "(" + info.getId() + ")");
		}
		info = DomainOperator.findNodeByRouterName(targetNodeInfo
				.getRouterName());
		if (info != null) {
			throw new ESBException(ExceptionCode.DOMAIN, "本域已经存在该节点(路由名相同)："
					+ info.getName() + "(" + info.getId() + ")");
		}
	}

	/**
	 * 根据IP端口创建一个客户端的连接
	 * 
	 * @param ip
	 * @param port
	 * @param userName
	 * @param password
	 * @return
	 */
	protected CommClient createClient(String ip, int port, String userName,
			String password) throws ESBException {
		// This logs in through a proxy with the 30000 ms default timeout and stores the token on
		// the client, so later proxies on it run as that user. On failure the client is closed. An
		// ESBException such as a rejected login passes through unchanged; any other error becomes
		// a "no response" domain error. Callers own the returned client and must close it.
		CommClient client = null;
		try {
			client = CommSocketClient.getCommClient(ip, port);
			// ------------------登录对方------------
			IUserLoginManager userManager = client
					.getProxy(DomainModifyManager.DEFAULT_TIME_OUT,
							IUserLoginManager.class);
			ESBUserToken token = null;
			token = userManager.login(userName, password);
			client.setUserToken(token);
			return client;
		} catch (ESBException esbe) {
			closeClient(client);
			throw esbe;
		} catch (Exception e) {
			closeClient(client);
			throw new ESBException(ExceptionCode.DOMAIN, "对方节点没有响应,请检查IP和端口",
					e);
		}
	}

	/**
	 * Null is accepted, so finally blocks can call this even when createClient threw. Close errors
	 * are only logged so they cannot hide the exception already in flight.
	 */
	private void closeClient(CommClient client) {
		if (client == null)
			return;
		try {
			client.close();
		} catch (IOException e) {
			logger.error("关闭客户端连接失败", e);
		}
	}

	/**
	 * Every sync and delta message from this class leaves through this method, via the AMQ message
	 * manager held by DomainService.
	 */
	protected void handle(Object message) throws ESBException {
		IAMQMessageManager manager = DomainService.getInstance()
		.getAMQMessageManager();
		manager.handle(message);
	}

	/**
	 * 修改当前节点的域名称,需要触发加入到队列的事件,外部通过事件触发通知
	 * @param domainName
	 * @throws ESBException
	 */
	public void editDomainName(String domainName) throws ESBException {
		// The change is logged while the old name can still be read. Then the in-memory domain
		// info is changed, the domainName config key is written, the global domain info is
		// persisted, and updateAndForward is called, in that order.
		if (StringUtil.isNullOrEmpty(domainName)) {
			throw new ESBException(ExceptionCode.DOMAIN, "域名称不能为空");
		}
		DomainInfo domainInfo = DomainService.getInstance().getLocalDomainInfo();
		AbstractNodeInfo nodeInfo = DomainService.getInstance().getLocalNodeInfo();
		ESBDomainLogger.log(DomainType.UPDATE, domainInfo.getId(), domainName,
				nodeInfo.getId(), nodeInfo.getName(), nodeInfo.getRouterName(),
				"原域名:" + domainInfo.getName() + ",新域名:" + domainName);
		domainInfo.setName(domainName);
		DomainConfigHelper.writeDomainConfig(
				"domainName", domainName);
		DomainOperator.writeGlobalDomainInfo();
		NodeInfoChangeHelper.updateAndForward();
	}
	/**
	 * 修改当前节点的节点名称,需要触发加入到队列的事件,外部通过事件触发通知
	 * @param nodeName
	 * @throws ESBException
	 */
	public void editNodeName(String nodeName) throws ESBException {
		// The log takes the new name in the node-name position and records the old name in its
		// message, before setName overwrites it. The persistence and forwarding order matches
		// editDomainName.
		if (StringUtil.isNullOrEmpty(nodeName)) {
			throw new ESBException(ExceptionCode.DOMAIN, "节点名称不能为空");
		}
		DomainInfo domainInfo = DomainService.getInstance().getLocalDomainInfo();
		AbstractNodeInfo nodeInfo = DomainService.getInstance().getLocalNodeInfo();
		ESBDomainLogger.log(DomainType.UPDATE, domainInfo.getId(), domainInfo
				.getName(), nodeInfo.getId(), nodeName, nodeInfo
				.getRouterName(), "原节点名:" + nodeInfo.getName() + ",新节点名:" + nodeName);
		nodeInfo.setName(nodeName);
		DomainConfigHelper.writeDomainConfig(
				"nodeName", nodeName);
		DomainOperator.writeGlobalDomainInfo();
		NodeInfoChangeHelper.updateAndForward();
	}
}
