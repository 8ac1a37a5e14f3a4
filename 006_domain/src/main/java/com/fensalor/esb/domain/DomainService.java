/*
 * Runs the domain module as a managed service and holds the shared state the rest of the module
 * reads: the global domain tree, the local domain and the local node. startService fixes the
 * order: license and product type, the tree from configuration, queue handlers, flush and forward
 * toward the set destination, local node lookup and RUNNING state, neighbour state sync and
 * connector checks, a node-change listener, then the communication MQ server. DomainOperator reads
 * and replaces the tree through getInstance.
 */
package com.fensalor.esb.domain;

import com.fensalor.esb.base.communication.mq.server.CommMQServer;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.domain.helper.DomainConfigHelper;
import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.NodeState;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.license.ILicenseConfigManager;
import com.fensalor.esb.base.mq.AMQMessageHandler;
import com.fensalor.esb.base.mq.AMQMessageManagerFactory;
import com.fensalor.esb.base.mq.IAMQMessageManager;
import com.fensalor.esb.base.product.ProductType;
import com.fensalor.esb.domain.handler.DefaultMessageErrorHandler;
import com.fensalor.esb.domain.handler.DeltaMessageHandler;
import com.fensalor.esb.domain.handler.DomainLinkMessageHandler;
import com.fensalor.esb.domain.handler.MessageForwardHandler;
import com.fensalor.esb.domain.handler.MessageLogBeforeHandler;
import com.fensalor.esb.domain.handler.NodeInfoMessageHandler;
import com.fensalor.esb.domain.handler.SynMessageHandler;
import com.fensalor.esb.domain.listener.NodeInfoChangeHelper;
import com.fensalor.esb.domain.listener.NodeInfoChangeListener;
import com.fensalor.logging.Logger;
import com.fensalor.mq.routing.RoutingConnectionEventListener;
import com.fensalor.mq.routing.RoutingManager;
import com.fensalor.mq.server.MQServer;
import com.fensalor.service.Service;

import java.io.IOException;

import javax.jms.JMSException;

public class DomainService extends Service implements DomainServiceMBean{
	private static final Logger logger=Logger.getLogger(DomainService.class.getName());
	/**
	 * Set only in startService. getInstance returns null before that, and DomainOperator's lookups
	 * on the global tree depend on it.
	 */
	private static DomainService INSTANCE;
	
	/**
	 * Destination handed to NodeInfoChangeHelper.flushAndForward at start. It is set through the
	 * management interface and stays empty, with port 0, unless changed before startService.
	 */
	private String destIp = "";
	private int destPort = 0;

	/** 程序实例 **/
	public static DomainService getInstance() {
		return INSTANCE;
	}
	
	public DomainService() {
		super("DomainService");
		
	}	
	
	/** Start the service */
	protected void startService() throws Exception {
		// This must come first: initLocalDomainInfo saves through
		// DomainOperator.writeGlobalDomainInfo, which fetches the tree via getInstance.
		INSTANCE = this;
		initLicense();
		// The tree must be loaded before initLocalDomainInfo, which looks up the local domain and
		// node in it.
		initGlobalDomainInfo();
		initDeltaMessageManager();
		NodeInfoChangeHelper.flushAndForward(destIp, destPort);
		initLocalDomainInfo();
		NodeInfoChangeHelper.synAroundNodeState();
		NodeInfoChangeHelper.autoCheckConnectors();
		addDomainListener();
		CommMQServer.start();
		
		logger.info("域管理模块启动完毕。");
	}	

	private void initLicense() throws IOException,ESBException {		
		licenseConfigManager = InterfaceManager.getDefault().getConfigurationServer().getLicenseConfigManager();
		productType=licenseConfigManager.getProductType(); 
	}
	
	/**
	 * Creates the manager for the ESBDomainQueue queue and registers before handlers, message
	 * handlers and the error handler. It starts the manager only after all of them are registered.
	 */
	private void initDeltaMessageManager() throws ESBException{		
		amqMessageManager = AMQMessageManagerFactory.createManager("ESBDomainQueue");
		
		//添加BEFOR HANDLER
		amqMessageManager.registerBeforeHandler(new MessageLogBeforeHandler());
		amqMessageManager.registerBeforeHandler(new MessageForwardHandler());
		
		//添加MESSAGE HANDLER
		amqMessageHandler=new DeltaMessageHandler();
		amqMessageManager.registerHandler(amqMessageHandler);
		
		nodeInfoHandler=new NodeInfoMessageHandler();
		amqMessageManager.registerHandler(nodeInfoHandler);
		
		domainLinkHander=new DomainLinkMessageHandler();
		amqMessageManager.registerHandler(domainLinkHander);
		
		amqMessageManager.registerHandler(new SynMessageHandler());
		
		//添加ERROR HANDLER
		amqMessageManager.registerErrorHandler(new DefaultMessageErrorHandler());		
		
		amqMessageManager.start();
	}
	
	private void addDomainListener() throws ESBException, JMSException {
		domainMessageListener = new NodeInfoChangeListener();
		NodeInfoChangeHelper.addConnectorListener(domainMessageListener);
	}		

	/** Stop the service */
	protected void stopService() throws Exception {
		// Shuts down in roughly the reverse of start: the MQ server first, then the queue manager,
		// then the listener connection.
		CommMQServer.stop();
		amqMessageManager.stop();
		NodeInfoChangeHelper.closeListenerConnection();
		logger.info("域管理模块已经停止。");
	}
	
	/**
	 * Registers only when an MQ server instance exists and is running. Otherwise the listener is
	 * dropped without notice.
	 */
	public void addRoutingConnectionListener(RoutingConnectionEventListener routeEventListener){		
		MQServer server = MQServer.getInstance();
		// state 1: MQ server is running
		if(server!=null && server.getState() == 1){
			RoutingManager manager = server.getRoutingManager();
			manager.addRoutingConnectionEventListener(routeEventListener);
		}
	}
	
	/**
	 * Same guard as addRoutingConnectionListener: nothing happens when the server is absent or not
	 * running.
	 */
	public void removeRoutingConnectionListener(RoutingConnectionEventListener routeEventListener){		
		MQServer server = MQServer.getInstance();
		if(server!=null && server.getState() == 1){
			RoutingManager manager = server.getRoutingManager();
			manager.removeRoutingConnectionEventListener(routeEventListener);
		}
	}
	
	/***************************************************/
	/************** globalDomainInfo *******************/
	/***************************************************/
	private void initGlobalDomainInfo() throws ESBException {
		globalDomainInfo = DomainConfigHelper.initGlobalDomainInfo();
	}
	
	/**
	 * Resolves the local domain and node from the tree just loaded, marks the node RUNNING, and
	 * saves the tree so the file shows that state. The configured node id must be found in the
	 * tree, because the state is set on the result.
	 */
	private void initLocalDomainInfo() throws ESBException, IOException{
		localDomainInfo = getLocalDomainInfo();
		localNodeInfo = getLocalNodeInfo();
		localNodeInfo.setState(NodeState.RUNNING);
		DomainOperator.writeGlobalDomainInfo();
		
		logger.info("本地域信息初始化成功");
	}	
	
	public IAMQMessageManager getAMQMessageManager() {
		return amqMessageManager;
	}

	public  DomainInfo getGlobalDomainInfo(){
		return globalDomainInfo;
	}
	
	/**
	 * Resolved lazily. A call with no cached value reads the node id from configuration and
	 * searches the global tree. A null result is not cached, so later calls search again. A failed
	 * configuration read surfaces as ESBRuntimeException.
	 */
	public DomainInfo getLocalDomainInfo() {
		String nodeId=null;
		if(localDomainInfo==null){
			try {
				nodeId = DomainOperator.readLocalNodeId();
			} catch (ESBException e) {
				throw new ESBRuntimeException(ExceptionCode.DOMAIN, "读取本地节点ID异常", e);
			}
			localDomainInfo = DomainOperator.findDomainByNodeId(globalDomainInfo, nodeId);
		}
		return localDomainInfo;
	}
	
	public ProductType getProductType(){	
		return productType;
	}
	
	/**
	 * Same lazy lookup as getLocalDomainInfo, but for the node itself.
	 */
	public AbstractNodeInfo getLocalNodeInfo() {
		String nodeId=null;
		if(localNodeInfo==null){
			try {
				nodeId = DomainOperator.readLocalNodeId();
			} catch (ESBException e) {
				throw new ESBRuntimeException(ExceptionCode.DOMAIN, "读取本地节点ID异常", e);
			}
			localNodeInfo = DomainOperator.findNodeByNodeId(globalDomainInfo, nodeId);
		}
		return localNodeInfo;
	}	

	public void setLocalNode(AbstractNodeInfo localNodeInfo){
		this.localNodeInfo=localNodeInfo;
	}
		
	/**
	 * Replacing the tree also re-derives localDomainInfo by the local node id, so localNodeInfo
	 * must already be set.
	 */
	public void setGlobalDomainInfo(DomainInfo globalDomainInfo) {
		this.globalDomainInfo = globalDomainInfo;
		this.localDomainInfo=DomainOperator.findDomainByNodeId(globalDomainInfo,localNodeInfo.getId());
	}

	/**
	 * Overwritten on the next setGlobalDomainInfo, which recomputes it from the tree.
	 */
	public void setLocalDomainInfo(DomainInfo localDomainInfo) {
		this.localDomainInfo = localDomainInfo;
	}
	
	@Override
	public void setDestIp(String destIp) {
		this.destIp = destIp;
	}

	@Override
	public String getDestIp() {
		return destIp;
	}

	@Override
	public void setDestPort(int destPort) {
		this.destPort = destPort;
	}


	@Override
	public int getDestPort() {
		return this.destPort;
	}

	/**
	 * Static, so it is shared by any instance; it is null until initDeltaMessageManager runs.
	 */
	private static IAMQMessageManager amqMessageManager;
	
	/**
	 * Volatile, so getters that read these references without the DomainService class lock see the
	 * latest assignment.
	 */
	private volatile DomainInfo globalDomainInfo;
	
	private volatile DomainInfo localDomainInfo;
	
	private volatile AbstractNodeInfo localNodeInfo;
	
	private AMQMessageHandler amqMessageHandler;
	
	private NodeInfoMessageHandler nodeInfoHandler;
	
	private NodeInfoChangeListener domainMessageListener;
	
	private DomainLinkMessageHandler domainLinkHander;
	
	ILicenseConfigManager licenseConfigManager;
	
	private ProductType productType;
	
}
