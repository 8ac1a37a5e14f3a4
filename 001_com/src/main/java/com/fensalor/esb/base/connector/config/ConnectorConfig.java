/*
 * Holds the connector's address settings, read once from config/connector.xml under the server
 * home when INSTANCE is built. Any change writes the whole set back to that file. Every setter,
 * add and remove follows the same order: change the field, rewrite the file through saveConfig,
 * then fire a PropertyChangeEvent. If saveConfig throws ESBException, the field is restored and
 * the exception rethrown, so listeners only hear of changes that reached the file. readConfig and
 * saveConfig use the same element names, so a saved file reads back into the same values.
 */
package com.fensalor.esb.base.connector.config;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * ConnectorConfig：<br>
 * 连接器配置类.
 * 
 *
 */
public class ConnectorConfig {

	private static final Logger logger = Logger.getLogger(ConnectorConfig.class.getName());
	
	/**
	 * Listeners are added and removed through the public methods. Events fire only after a
	 * successful save.
	 */
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	
	/**
	 * Built during class initialisation, so the first use of ConnectorConfig triggers the file
	 * read.
	 */
	public static ConnectorConfig INSTANCE = new ConnectorConfig();
	
	/** 消息队列配置. */
	private AddressConfig mqConfig;
	
	/** 配置中心 地址配置 */
	private AddressConfig configurationServerConfig;
	
	/** 控制中心 地址配置 */
	private AddressConfig controlCenterConfig;

	/** 负载均衡地址配置 */
	private AddressConfig loadBalancerConfig;
	
	/** 运行应用服务器地址配置 */
	private RuntimeServerAddressConfig mainRuntimeServerConfig;
	
	/**
	 * Created in readConfig. It stays null if reading fails before that step.
	 */
	private List<RuntimeServerAddressConfig> standbyRuntimeServerConfigs;
	
	/**
	 * Any exception from readConfig is only logged. Fields assigned before the failure keep their
	 * values and the rest stay null. For example, a file lacking runtime-servers still sets the
	 * four top-level addresses, then fails at the main lookup.
	 */
	protected ConnectorConfig(){
		try {
			readConfig();
		} catch (Exception e) {
			logger.error("配置文件错误", e);
		}
	}

	public AddressConfig getMqConfig() {
		return mqConfig;
	}

	/**
	 * firePropertyChange sends nothing when old and new values are equal and non-null. Setting an
	 * equal value again rewrites the file but notifies no listener.
	 */
	public void setMqConfig(AddressConfig mqConfig) throws ESBException {
		AddressConfig oldValue = this.mqConfig;
		this.mqConfig = mqConfig;
		try{
			saveConfig();
			propertyChangeSupport.firePropertyChange("MQConfig", oldValue, this.mqConfig);
		}catch (ESBException e) {
			this.mqConfig = oldValue;
			throw e;
		}
	}

	public AddressConfig getConfigurationServerConfig() {
		return configurationServerConfig;
	}

	/**
	 * Same update, save, notify and rollback order as setMqConfig.
	 */
	public void setConfigurationServerConfig(AddressConfig configurationServerConfig) throws ESBException {
		AddressConfig oldValue = this.configurationServerConfig;
		this.configurationServerConfig = configurationServerConfig;
		try{
			saveConfig();
			propertyChangeSupport.firePropertyChange("ConfigurationServerConfig", oldValue, this.configurationServerConfig);
		}catch (ESBException e) {
			this.configurationServerConfig = oldValue;
			throw e;
		}
	}

	public AddressConfig getControlCenterConfig() {
		return controlCenterConfig;
	}

	/**
	 * Same order as the other setters, under the property name ControlCenterConfig.
	 */
	public void setControlCenterConfig(AddressConfig controlCenterConfig) throws ESBException {
		AddressConfig oldValue = this.controlCenterConfig;
		this.controlCenterConfig = controlCenterConfig;
		try{
			saveConfig();
			propertyChangeSupport.firePropertyChange("ControlCenterConfig", oldValue, this.controlCenterConfig);
		}catch (ESBException e) {
			this.controlCenterConfig = oldValue;
			throw e;
		}
	}

	/**
	 * These two synchronize on the instance, so the saveConfig inside setLoadBalancerConfig runs
	 * under that lock.
	 */
	public synchronized AddressConfig getLoadBalancerConfig() {
		return loadBalancerConfig;
	}

	public synchronized void setLoadBalancerConfig(
			AddressConfig loadBalancerConfig) throws ESBException {
		AddressConfig oldValue = this.loadBalancerConfig;
		this.loadBalancerConfig = loadBalancerConfig;
		try{
			saveConfig();
			propertyChangeSupport.firePropertyChange("LoadBalancerConfig", oldValue, this.loadBalancerConfig);
		}catch (ESBException e) {
			this.loadBalancerConfig = oldValue;
			throw e;
		}
	}

	public RuntimeServerAddressConfig getMainRuntimeServerConfig(){
		return mainRuntimeServerConfig;
	}
	
	/**
	 * Builds a fresh list with main first, then the standby entries in file order. After
	 * removeMainRuntimeServerConfig, the first element is null.
	 */
	public List<RuntimeServerAddressConfig> getAllRuntimeServerConfig(){
		List<RuntimeServerAddressConfig> configs = new ArrayList<RuntimeServerAddressConfig>();
		
		configs.add(this.mainRuntimeServerConfig);
		configs.addAll(this.standbyRuntimeServerConfigs);
		
		return configs;
	}

	public void setMainRuntimeServerConfig(RuntimeServerAddressConfig mainRuntimeServerConfig)  throws ESBException {
		RuntimeServerAddressConfig oldValue = this.mainRuntimeServerConfig;
		this.mainRuntimeServerConfig = mainRuntimeServerConfig;
		try{
			saveConfig();
			propertyChangeSupport.firePropertyChange("MainRuntimeServerConfig", oldValue, this.mainRuntimeServerConfig);
		}catch (ESBException e) {
			this.mainRuntimeServerConfig = oldValue;
			throw e;
		}
	}

	/**
	 * A read-only view of the live list, so later adds and removes show through it.
	 */
	public List<RuntimeServerAddressConfig> getStandbyRuntimeServerConfigs() {
		return Collections.unmodifiableList(standbyRuntimeServerConfigs);
	}

	/**
	 * Keeps the caller's list object itself. addStandbyRuntimeServerConfig and
	 * removeStandbyRuntimeServerConfig later modify that same list.
	 */
	public void setStandbyRuntimeServerConfigs(
			List<RuntimeServerAddressConfig> standbyRuntimeServerConfigs) throws ESBException {
		List<RuntimeServerAddressConfig> oldValue = this.standbyRuntimeServerConfigs;
		this.standbyRuntimeServerConfigs = standbyRuntimeServerConfigs;
		try{
			saveConfig();
			propertyChangeSupport.firePropertyChange("StandbyRuntimeServerConfigs", oldValue, this.standbyRuntimeServerConfigs);
		}catch (ESBException e) {
			this.standbyRuntimeServerConfigs = oldValue;
			throw e;
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener){
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
	
	// ======================== 私有方法 =========================

	/** 读取连接数据. */
	@SuppressWarnings("unchecked")
	protected void readConfig() throws DocumentException {
		SAXReader reader = new SAXReader();
		Document document = reader.read(getConnectorFile());
		Element root = document.getRootElement();
		// readAddressConfig throws IllegalStateException for a missing element, so all four
		// top-level elements are required.
		mqConfig = readAddressConfig(root.element("mq"));
		configurationServerConfig = readAddressConfig(root.element("configuration-server"));
		loadBalancerConfig = readAddressConfig(root.element("load-balancer"));
		controlCenterConfig = readAddressConfig(root.element("control-server"));
		
		// runtime-servers is required, since its absence makes the next line throw
		// NullPointerException. main is optional and reads as null.
		Element runtimeServersElement = root.element("runtime-servers");
		
		mainRuntimeServerConfig = readRuntimeServerAddressConfig(runtimeServersElement.element("main")) ;
		
		List<Element> standbyElements = runtimeServersElement.elements("standby");
		standbyRuntimeServerConfigs = new ArrayList<RuntimeServerAddressConfig>();
		
		RuntimeServerAddressConfig addressConfig = null;
		// readRuntimeServerAddressConfig returns null only for a null element, so every standby
		// element found is kept, in document order.
		for (Element element : standbyElements) {
			addressConfig = readRuntimeServerAddressConfig(element);
			if (addressConfig != null) {
				standbyRuntimeServerConfigs.add(addressConfig);
			}
		}
	}

	private RuntimeServerAddressConfig readRuntimeServerAddressConfig(Element element) {
		if(element == null) return null;
		RuntimeServerAddressConfig config = new RuntimeServerAddressConfig();
		// Boolean.parseBoolean gives true only for "true" in any case. A missing attribute or any
		// other text means remote.
		boolean isLocal = Boolean.parseBoolean(element.attributeValue("isLocal"));
		String id = element.elementText("id");
		// id is mandatory: a missing or non-numeric id throws NumberFormatException, which aborts
		// the whole read.
		config.setId(Integer.parseInt(id));
		String host = element.elementText("host");
		String port = element.elementText("port");
		config.setLocal(isLocal);
		// Host and port are kept only for a remote entry that has a host. Example: a host of " srv
		// " with port "9000" stores "srv" and 9000. A remote entry with no host keeps no address,
		// and a host without a parseable port throws.
		if (!isLocal && host != null) {
			config.setHost(host.trim());
			config.setPort(Integer.parseInt(port));
		}
		
		String name = element.elementText("name");
		config.setName(name);
		
		return config;
	}
	
	private File getConnectorFile(){
		// Resolved on every call, so reads and writes always hit the same path under the server
		// home.
		return new File(Config.getFileFromHome("config"), "connector.xml");
	}

	private AddressConfig readAddressConfig(Element element) {
		if (element == null) {
			// Only the required top-level addresses come through here. Runtime-server entries use
			// readRuntimeServerAddressConfig, which tolerates absence.
			throw new IllegalStateException("connector.xml配置不完整");
		}
		AddressConfig config = new AddressConfig();
		boolean isLocal = Boolean.parseBoolean(element.attributeValue("isLocal"));
		String host = element.elementText("host");
		String port = element.elementText("port");
		config.setLocal(isLocal);
		if (!isLocal && host != null) {
			config.setHost(host.trim());
			config.setPort(Integer.parseInt(port));
		}
		return config;
	}
	
	private void saveConfig() throws ESBException{
		// The document is rebuilt entirely from the fields, not patched. readConfig never checks
		// the root name, so "config" is only a convention.
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("config");
		
		//mq config
		addAddressConfig(root, "mq", mqConfig);
		//configurationserver config 
		addAddressConfig(root, "configuration-server", configurationServerConfig);
		//control center config
		addAddressConfig(root, "control-server", controlCenterConfig);
		//load balancer config
		addAddressConfig(root, "load-balancer", loadBalancerConfig);
		//runtime servers config
		Element runtimeServers = root.addElement("runtime-servers");
		//main runtime server config
		addAddressConfig(runtimeServers, "main", mainRuntimeServerConfig);
		//standby runtime server config
		for(AddressConfig config: standbyRuntimeServerConfigs){
			// Each standby entry becomes its own standby element, in list order, matching what
			// readConfig iterates over.
			addAddressConfig(runtimeServers, "standby", config);
		}
		XMLWriter output = null;
		OutputFormat format = OutputFormat.createPrettyPrint();
		try {
			// FileOutputStream truncates the file on open, so a failure mid-write leaves it
			// incomplete. Any exception, including a failed close here, is wrapped as ESBException;
			// close errors in finally, after an earlier error, are ignored.
			output = new XMLWriter(new FileOutputStream(getConnectorFile()), format);
			output.write(doc);
			output.close();
		}catch (Exception e) {
			throw new ESBException(ExceptionCode.BASE_CONNECTOR, e);
		}finally {
			if (output != null){
				try {
					output.close();
				} catch (IOException e) {
					//ignore
				}
			}
		}
	}
	
	private void addAddressConfig(Element parent, String name, AddressConfig config) {
		// A null config writes no element. A removed main server therefore disappears from the
		// file and reads back as null.
		if(config == null){
			return ;
		}
		Element element = parent.addElement(name);
		element.addAttribute("isLocal", String.valueOf(config.isLocal()));
		
		// Only runtime-server entries get id and name. A null name is written as an empty string,
		// so it reads back as "" rather than null.
		if(config instanceof RuntimeServerAddressConfig){
			RuntimeServerAddressConfig runtimeServerCfg = (RuntimeServerAddressConfig)config;
			element.addElement("id").addText(Integer.toString(runtimeServerCfg.getId()));
			element.addElement("name").addText(StringUtils.defaultString(runtimeServerCfg.getName()));
		}
		
		// This is the same condition readConfig uses, so host and port round-trip, and local
		// entries never store an address.
		if (!config.isLocal() && config.getHost() != null) {
			element.addElement("host").addText(config.getHost());
			element.addElement("port").addText(String.valueOf(config.getPort()));
		}
	}
	
	public void addStandbyRuntimeServerConfig(RuntimeServerAddressConfig address) throws ESBException {
		// The copy is both the rollback value and the event's old value. After a successful add it
		// differs from the live list, so the event fires.
		List<RuntimeServerAddressConfig> oldValue = new ArrayList<RuntimeServerAddressConfig>(standbyRuntimeServerConfigs);
		standbyRuntimeServerConfigs.add(address);
		try {
			saveConfig();
			propertyChangeSupport.firePropertyChange("StandbyRuntimeServerConfigs", oldValue, standbyRuntimeServerConfigs);
		}catch (ESBException e) {
			// On failure, the copy without the new entry replaces the list. Anyone holding the
			// previous list object still sees the added entry.
			this.standbyRuntimeServerConfigs = oldValue;
			throw e;
		}
	}
	
	public void removeMainRuntimeServerConfig() throws ESBException {
		RuntimeServerAddressConfig oldValue = this.mainRuntimeServerConfig;
		// saveConfig then omits the main element, so the file no longer has one.
		this.mainRuntimeServerConfig = null;
		try {
			saveConfig();
			propertyChangeSupport.firePropertyChange("MainRuntimeServerConfig", oldValue, mainRuntimeServerConfig);
		} catch (ESBException e) {
			mainRuntimeServerConfig = oldValue;
			throw e;
		}
	}
	
	public void removeStandbyRuntimeServerConfig(int id) throws ESBException {
		// If no entry has the id, the file is still rewritten. The copy then equals the unchanged
		// list, so firePropertyChange sends no event.
		List<RuntimeServerAddressConfig> oldValue = new ArrayList<RuntimeServerAddressConfig>(standbyRuntimeServerConfigs);
		try {
			for (Iterator<RuntimeServerAddressConfig> iter = standbyRuntimeServerConfigs
					.iterator(); iter.hasNext();) {
				RuntimeServerAddressConfig config = iter.next();
				// Only the first entry with a matching id is removed. A later duplicate id stays.
				if (config.getId() == id) {
					iter.remove();
					break;
				}
			}
			saveConfig();
			propertyChangeSupport.firePropertyChange("StandbyRuntimeServerConfigs", oldValue, standbyRuntimeServerConfigs);
		} catch (ESBException e) {
			standbyRuntimeServerConfigs = oldValue;
			throw e;
		}
	}
	
}
