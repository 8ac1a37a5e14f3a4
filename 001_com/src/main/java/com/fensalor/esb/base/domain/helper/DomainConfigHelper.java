/*
 * Keeps two XML files for this node: a small key-value config (node id, node and domain names,
 * manage-by-parent and center flags) and the global domain graph. The config map is cached in a
 * static field after the first read or write. The graph is read from disk on every call. Name
 * edits load the graph, find this node's entry by the stored node id, change it and save the whole
 * graph back. On first start, readDomainConfig creates the config file with defaults, and
 * initGlobalDomainInfo builds a first graph from it according to the product type.
 */
package com.fensalor.esb.base.domain.helper;

import com.fensalor.esb.base.common.model.jaxb.MapValuesAdapter;
import com.fensalor.esb.base.constant.DomainConstant;
import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.NodeState;
import com.fensalor.esb.base.domain.model.ServerInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.product.Identify;
import com.fensalor.esb.base.product.ProductType;
import com.fensalor.esb.base.util.IDUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.logging.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.StringUtils;

public class DomainConfigHelper {
	private static final Logger logger = Logger.getLogger(DomainConfigHelper.class.getName());
	public static final String	NODE_ID				= "nodeId";	// 节点ID。
	public static final String NODE_NAME = "nodeName"; // 节点名称。
	public static final String	DOMAIN_NAME			= "domainName";	// 域名称。
	public static final String	MANAGE_BY_PARENT	= "manageByParent";	// 是否被父域管理
	public static final String	CENTER				= "center";	// 是否是中心节点。
	/**
	 * Shared cache of the config. readDomainConfig returns this wrapper's own map, so writes
	 * through that map change the cache directly. Once set, it is never reread from disk.
	 */
	private static DomainConfig	domainConfig		= null;
	public static final String			DEFAULT_DOMAIN_NAME	= "AESB_Domain";
	public static final String			DEFAULT_NODE_NAME	= "AESB_Node";
	public static final String			DEFAULT_AGENT_NODE_NAME	= "AESB_Agent_Node";
	public static final boolean			DEFAULT_MANAGE_BY_PARENT	= true;
	public static final boolean			DEFAULT_CENTER		= true;

	/**
	 * Captured once at class load; it picks both the default node name and the shape of a new
	 * graph.
	 */
	private static ProductType PRODUCT_TYPE = Identify.INSTANCE.getProductType();
	
	/**
	 * JAXB root wrapper, so the map can be stored as one XML document through MapValuesAdapter.
	 */
	@XmlRootElement
	private static class DomainConfig {
		private Map<String,String> configMap = new HashMap<String, String>();
		@XmlJavaTypeAdapter(MapValuesAdapter.class)
		@XmlElement(name = "configMap")
		public Map<String, String> getConfigMap() {
			return configMap;
		}
		public void setConfigMap(Map<String, String> configMap) {
			this.configMap = configMap;
		}
	}
	
	/**
	 * <p>
	 * 读取本地域信息。
	 * </p>
	 * 
	 * @return 返回本地域信息。
	 */
	public static DomainInfo readLocalDomainInfo() throws ESBException {
		DomainInfo globalDomainInfo = readGlobalDomainInfo();
		// The local domain is whichever domain in the freshly read graph holds this node's id.
		DomainInfo localDomainInfo = DomainHelper.findDomainByNodeId(globalDomainInfo, readNodeId());
		return localDomainInfo;
	}
	
	/**
	 * 写到当前域名称。
	 * @param domainName 域名称。
	 * @throws ESBException 异常。
	 */
	public static void writeDomainName(final String domainName) throws ESBException {
		DomainInfo globalDomainInfo = readGlobalDomainInfo();
		DomainInfo localDomainInfo = DomainHelper.findDomainByNodeId(globalDomainInfo, readNodeId());
		// Only the entry inside the loaded graph is changed; saving the whole graph below is what
		// persists it.
		localDomainInfo.setName(domainName);
		writeGlobalDomainInfo(globalDomainInfo);
	}

	/**
	 * <p>
	 * 读取当前节点的ID。
	 * </p>
	 * 
	 * @return 节点的ID。
	 */
	public static String readNodeId() throws ESBException {
		// Goes through readDomainConfig, so the first call may create the config file with a new
		// random id.
		return readDomain(NODE_ID);
	}
	
	/**
	 * 写入到当前节点配置信息。
	 * @param nodeId 节点ID。
	 * @throws ESBException 异常。
	 */
	public static void writeNodeId(final String nodeId) throws ESBException {
		writeDomainConfig(NODE_ID, nodeId);
	}
	
	/**
	 * <p>
	 * 获取本地节点名称
	 * </p>
	 * 
	 * @return 节点名称。
	 */
	public static String readNodeName() throws ESBException {
		DomainInfo globalDomainInfo = readGlobalDomainInfo();
		AbstractNodeInfo nodeInfo =	DomainHelper.findNodeByNodeId(globalDomainInfo, readNodeId());
		
		return nodeInfo.getName();
	}
	/**
	 * <p>
	 * 设置节点名称。
	 * </p>
	 * 
	 * @param nodeName
	 *            节点名称。
	 */
	public static void writeNodeName(final String nodeName) throws ESBException {
		DomainInfo globalDomainInfo = readGlobalDomainInfo();
		AbstractNodeInfo nodeInfo =	DomainHelper.findNodeByNodeId(globalDomainInfo, readNodeId());
		nodeInfo.setName(nodeName);
		writeGlobalDomainInfo(globalDomainInfo);
	}
	
	/**
	 * <p>
	 * 读取域公共信息。
	 * </p>
	 * 
	 * @param key
	 *            域信息key。
	 * @return 公共配置。
	 */
	public static String readDomain(final String key) throws ESBException {
		Map<String,String> domainConfig = readDomainConfig();
		return domainConfig.get(key);
	}
	
	
	/**
	 * <p>
	 * 写入域公共信息。
	 * </p>
	 * 
	 * @param key
	 *            域信息key。
	 * @param value
	 *            域信息值。
	 */
	public static void writeDomainConfig(final String key, final String value) throws ESBException {
		Map<String,String> domainConfig = readDomainConfig();
		// A null-safe comparison skips the disk write when the value is unchanged, e.g. writing
		// the same node id twice saves only once.
		if (!StringUtils.equals(value, domainConfig.get(key))) {
			domainConfig.put(key, value);
			writeDomainConfig(domainConfig);
		}
	}
	
	/**
	 * 读取域配置。
	 * @return 域配置信息。
	 * @throws ESBException
	 */
	public static  Map<String,String> readDomainConfig() throws ESBException {
		if (domainConfig != null) {
			// Cache hit: no file access after the first successful read or write.
			return domainConfig.getConfigMap();
		}
		File file = new File(DomainConstant.LOCAL_CONFIG_PATH);
		if (file.exists()) {
			try {
				domainConfig = JAXBUtil.unmarshToObjBinding(DomainConfig.class, file);
			} catch (JAXBException e) {
				throw new ESBException(ExceptionCode.DOMAIN, "域配置读取异常。", e);
			}
		} else {
			// No file yet: defaults are generated, then written, which also fills the cache, so
			// the check below returns them.
			Map<String,String> configs = initConfigs();
			writeDomainConfig(configs);
		}
		if (domainConfig != null) {
			return domainConfig.getConfigMap();
		}
		// Reached only if the cache is still unset after loading.
		return new HashMap<String, String>();
	}
	
	/**
	 * <p>
	 * 更新域配置。
	 * </p>
	 * 
	 * @param configs
	 *            初始化域配置。
	 */
	public static void writeDomainConfig(final Map<String,String> configs) throws ESBException {
		if (domainConfig == null) {
			// Created lazily so the first write can happen before any read.
			domainConfig = new DomainConfig();
		}
		// The caller's map becomes the cached map itself. It is set before the file write, so
		// after a JAXBException memory holds the new values and the file the old ones.
		domainConfig.setConfigMap(configs);
		try {
			JAXBUtil.marshToXmlBinding(DomainConfig.class, domainConfig, new File(DomainConstant.LOCAL_CONFIG_PATH));
		} catch (JAXBException e) {
			throw new ESBException(ExceptionCode.DOMAIN, "域配置写入异常。", e);
		}
	}
	
	/**
	 * <p>
	 * 初始化全局域信息。
	 * </p>
	 * 
	 * @return 返回全局域信息。
	 */
	public static DomainInfo initGlobalDomainInfo() throws ESBException {
		// An existing graph is returned unchanged. A missing file leads to a new graph, which
		// writeAllConfig then saves; an unreadable one is reported and left as it is.
		DomainInfo globalDomainInfo = readGlobalDomainInfo();
		if (globalDomainInfo != null) {
			return globalDomainInfo;
		}
		if (new File(DomainConstant.GLOBAL_CONFIG_PATH).exists()) {
			throw new ESBException(ExceptionCode.DOMAIN, "全局域图无法读取：" + DomainConstant.GLOBAL_CONFIG_PATH);
		}
		Map<String,String> configs = readDomainConfig();
		globalDomainInfo = new DomainInfo();
		// Names and ids come from the local config, so the graph's first entry matches the node id
		// that readNodeId returns later.
		globalDomainInfo.setName(configs.get(DOMAIN_NAME));
		if (ProductType.AESB.equals(PRODUCT_TYPE)) {
			globalDomainInfo.setId(IDUtil.randomId());
			// Boolean.parseBoolean yields true only for "true" in any case; a missing key gives
			// false. The defaults store "true".
			globalDomainInfo.setManageByParent(Boolean.parseBoolean(configs.get(MANAGE_BY_PARENT)));
			ServerInfo serverInfo = new ServerInfo();
			serverInfo.setName(configs.get(NODE_NAME));
			serverInfo.setId(configs.get(NODE_ID));
			serverInfo.setState(NodeState.RUNNING);
			serverInfo.setCenter(Boolean.parseBoolean(configs.get(CENTER)));
			globalDomainInfo.setServerInfo(serverInfo);
		} else if (ProductType.AESB_AGENT.equals(PRODUCT_TYPE)) {
			if (globalDomainInfo.getAgents().isEmpty()) {
				AgentInfo agentInfo = new AgentInfo();
				agentInfo.setName(configs.get(NODE_NAME));
				agentInfo.setId(configs.get(NODE_ID));
				agentInfo.setState(NodeState.RUNNING);
				globalDomainInfo.getAgents().add(agentInfo);
			}
		}
		writeAllConfig(globalDomainInfo, configs);
		return globalDomainInfo;
	}
	
	private static Map<String,String> initConfigs() throws ESBException {
		// Starts from an empty map, so every lookup below returns null and every default is filled
		// in. The result is a random node id, AESB_Node or AESB_Agent_Node, AESB_Domain, and
		// "true" for both flags.
		Map<String,String> configs = new HashMap<String, String>();
		String nodeId = configs.get(NODE_ID);
		if (StringUtil.isNullOrEmpty(nodeId)) {
			configs.put(NODE_ID, IDUtil.randomId());
		}
		String nodeName = configs.get(NODE_NAME);
		if (StringUtil.isNullOrEmpty(nodeName)) {
			if (ProductType.AESB.equals(PRODUCT_TYPE)) {
				configs.put(NODE_NAME, DEFAULT_NODE_NAME);
			} else {
				configs.put(NODE_NAME, DEFAULT_AGENT_NODE_NAME);
			}
		}
		String domainName = configs.get(DOMAIN_NAME);
		if (StringUtil.isNullOrEmpty(domainName)) {
			configs.put(DOMAIN_NAME, DEFAULT_DOMAIN_NAME);
		}
		String manageByParent = configs.get(MANAGE_BY_PARENT);
		if (StringUtil.isNullOrEmpty(manageByParent)) {
			configs.put(MANAGE_BY_PARENT, String.valueOf(DEFAULT_MANAGE_BY_PARENT));
		}
		String center = configs.get(CENTER);
		if (StringUtil.isNullOrEmpty(center)) {
			configs.put(CENTER, String.valueOf(DEFAULT_CENTER));
		}
		return configs;
	}
	
	private static void writeAllConfig(DomainInfo globalDomainInfo, Map<String,String> configs) throws ESBException {
		// The graph is saved first; if that write throws, the config file is left untouched.
		writeGlobalDomainInfo(globalDomainInfo);
		writeDomainConfig(configs);
		logger.info("全局域图持久化成功。");
	}


	/**
	 * <p>
	 * 写入全局域图信息。
	 * </p>
	 * 
	 * @param globalDomainInfo
	 *            全局域信息。
	 */
	public static void writeGlobalDomainInfo(final DomainInfo globalDomainInfo) throws ESBException {
		// Overwrites the existing file with the full graph.
		File file = new File(DomainConstant.GLOBAL_CONFIG_PATH);
		try {
			JAXBUtil.marshToXmlBinding(DomainInfo.class, globalDomainInfo, file);
		} catch (JAXBException e) {
			logger.error("域模型持久化异常。", e);
			throw new ESBException(ExceptionCode.DOMAIN, e);
		}
	}

	/**
	 * <p>
	 * 读取全局域的图。
	 * </p>
	 * 
	 * @return 全局域图。
	 */
	public static DomainInfo readGlobalDomainInfo() {
		// Not cached. Returns null both when the file is missing and when it cannot be parsed; the
		// parse error is only logged. That is why initGlobalDomainInfo checks for the file's
		// existence to tell the two apart.
		DomainInfo domainInfo = null;
		File file = new File(DomainConstant.GLOBAL_CONFIG_PATH);
		if (file.exists()) {
			try {
				domainInfo = JAXBUtil.unmarshToObjBinding(DomainInfo.class, file);
			} catch (JAXBException e) {
				logger.error("域模型持久化异常。", e);
			}
		}
		return domainInfo;
	}

	/**
	 * <p>
	 * 本地节点是否在域中。
	 * </p>
	 * 
	 * @return 执行结果。
	 */
	public static boolean localNodeInDomain() {
		// True only when the graph holds more than this node alone. For example, a server with no
		// agents and no child domains gives false, and a server with one agent gives true.
		DomainInfo globalDomainInfo = readGlobalDomainInfo();
		if (globalDomainInfo == null) {
			return false;
		}
		if (globalDomainInfo.getChildrenDomains().size() > 0) {
			// 有子域。
			return true;
		} else if (globalDomainInfo.getServerInfo() != null && globalDomainInfo.getAgents().size() > 0) {
			// 服务节点下挂靠有代理。
			return true;
		} else if (globalDomainInfo.getServerInfo() == null && globalDomainInfo.getAgents().size() > 1) {
			// 无服务节点，但有多个代理。
			return true;
		}
		return false;
	}
	
}
