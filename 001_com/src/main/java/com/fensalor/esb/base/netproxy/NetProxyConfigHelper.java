/*
 * Reads proxy-config.xml from the config directory under the server home once, at construction,
 * and turns it into two lookup tables keyed by "host:port". One maps a destination to an ordered
 * list of Proxy objects, the other maps a proxy address to a PasswordAuthentication. Parsing first
 * collects proxy-item entries by id, then reads destination entries, then resolves each
 * destination's comma-separated ids against those items. After construction the selector and
 * authenticator only read the tables. When the file cannot be read or either section is empty,
 * isNoProxySeted is set so callers skip proxy handling.
 */
package com.fensalor.esb.base.netproxy;

import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * @description   代理配置文件助手 NetProxyConfigHelper.java
 */
public class NetProxyConfigHelper {
	private static Logger logger = Logger.getLogger(NetProxyConfigHelper.class
			.getName());
	//全局配置文件所在的目录名称
	public static final String ESB_CONFIG_DIR_NAME = "config";
	 //配置文件名称
	public static final String PROXY_CONFIG_FILE_NAME = "proxy-config.xml";
	//字符串分隔符
	public static final String PROXY_CFG_SPLIT = ",";
	
	//配置文件中相关字符串常量定义
	public static final String PROXY_CFG_TYPE_HTTP = "Http";
	public static final String PROXY_CFG_TYPE_SOCKET = "Socket";
	
	public static final String PROXY_CFG_CONTENT_ROOT = "proxy";
	public static final String PROXY_CFG_CONTENT_PROXY_ITEM = "proxy-item";
	public static final String PROXY_CFG_CONTENT_DESTINATION = "destination";
	public static final String PROXY_CFG_CONTENT_DESTINATION_ITEM = "destination-item";
	
	public static final String PROXY_CFG_CONTENT_PROXY_ID = "id";
	public static final String PROXY_CFG_CONTENT_PROXY_HOST = "host";
	public static final String PROXY_CFG_CONTENT_PROXY_PORT = "port";
	public static final String PROXY_CFG_CONTENT_PROXY_TYPE = "type";
	public static final String PROXY_CFG_CONTENT_PROXY_USER = "user";
	public static final String PROXY_CFG_CONTENT_PROXY_PWD  = "password";
	
	public static final String PROXY_CFG_CONTENT_DEST_REF_ID = "ref-proxy-id";
	public static final String PROXY_CFG_CONTENT_DEST_HOST = "host";
	public static final String PROXY_CFG_CONTENT_DEST_PORT = "port";
	
	 //destination(key:host:port, value:List<Proxy>)
	private final Map<String, List<Proxy>> dest2ProxyMap = new HashMap<String, List<Proxy>>();
	//proxy(key:host:port, value:PasswordAuthentication)
	private final Map<String, PasswordAuthentication> proxy2AuthMap = new HashMap<String, PasswordAuthentication>();
	
	
	public List<Proxy> getProxyListofDest(String host, int port) {
		return dest2ProxyMap.get(generatKey(host, port));
	}

	public PasswordAuthentication getAuthofProxy(String host, int port) {
		return proxy2AuthMap.get(generatKey(host, port));
	}
	
	public NetProxyConfigHelper(){
		init();
	}
	
	/**
	 * Only DocumentException is caught here; runtime exceptions from readProxyItem2Map,
	 * readDestItem2List or getType leave the constructor.
	 */
	private void init(){
		try{
			//读取配置文件
			File file = getCfgFile();
			if(file==null){
				logger.warning("No Proxy-config File Be Found In AESB HOME Directory!");
				return;
			}
			SAXReader r = new SAXReader();
			//禁止解析外部实体
			try{
				// All three features are set inside one try, so if one setFeature call fails the
				// remaining calls are skipped and parsing still goes ahead after the warning.
				r.setFeature("http://xml.org/sax/features/external-general-entities", false);
				r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				r.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}catch(SAXException e){
				logger.warning("Cannot disable external entities of proxy-config parser: " + e.getMessage());
			}
			Document d = r.read(file);
			Element root = d.getRootElement();
			//读取proxy项
			Element proxyElement = root.element(PROXY_CFG_CONTENT_ROOT);
			Map<String, ProxyItem> proxyItemMap = readProxyItem2Map(proxyElement);
			// Returning here leaves both tables empty and marks proxy handling as off.
			if(proxyItemMap.isEmpty()){
				isNoProxySeted=true;
				return;
			}
			//读取destination项
			Element destElement = root.element(PROXY_CFG_CONTENT_DESTINATION);
			List<Destination> destItemList = readDestItem2List(destElement);
			if(destItemList.isEmpty()){
				isNoProxySeted=true;
				return;
			}
			//初始化dest2ProxyMap
			initDest2ProxyMap(proxyItemMap, destItemList);
			//初始化proxy2AuthMap
			initProxy2AuthMap(proxyItemMap);
		}catch(DocumentException e){
			// A read or parse failure sets the flag as well, so start and stop later do nothing.
			this.isNoProxySeted=true;
			logger.error("读取代理配置文件出错", e);
		}
	}
	
	
	
	private void initDest2ProxyMap(Map<String, ProxyItem> proxyItemMap, List<Destination> destItemList){
		for(Destination dest:destItemList){
			String refProxyId = dest.getRefProxyId();
			List<Proxy> proxyList = new ArrayList<Proxy>();
			// Ids are split on a bare comma and not trimmed, so "p1,p2" resolves both ids, while
			// "p1, p2" looks up " p2" and logs it as missing; resolved proxies keep the listed
			// order.
			String[] idArray = refProxyId.split(PROXY_CFG_SPLIT);
			for(String id : idArray){
				ProxyItem proxyItem = proxyItemMap.get(id);
				if(proxyItem==null){
					logger.warning("Init Proxy Config, Destnition's ref-id is unexist!, id is "+id);
					continue;
				}
				Proxy _proxy = new Proxy(getType(proxyItem),
						getSocketAddress(proxyItem));
				proxyList.add(_proxy);
			}
			if(proxyList.isEmpty()){
				continue;
			}
			// A later destination with the same host and port replaces the earlier list.
			dest2ProxyMap.put(generatKey(dest.getHost(), dest.getPort()), proxyList);
		}
	}
	
	private void initProxy2AuthMap(Map<String, ProxyItem> proxyItemMap){
		Iterator<ProxyItem> proxyItemIterator = proxyItemMap.values().iterator();
		while(proxyItemIterator.hasNext()){
			ProxyItem proxyItem = proxyItemIterator.next();
			// Items lacking either a user or a password get no credentials.
			if (StringUtil.isNullOrEmpty(proxyItem.getUser())
					|| StringUtil.isNullOrEmpty(proxyItem.getPassword())) {
				continue;
			}
			PasswordAuthentication auth = getAuth(proxyItem);
			// Two proxy items that share a host and port write the same key, so the item iterated
			// last wins.
			proxy2AuthMap.put(generatKey(proxyItem.getHost(), proxyItem.getPort()), auth);
		}
	}
	
	
	/**
	 * 获取配置文件
	 * @return 配置文件
	 */
	private File getCfgFile(){
		// The path is built as home, then config, then the file name, joined with the platform
		// separator; existence is not checked here.
		String path = Config.getFensalorHome() + File.separator + ESB_CONFIG_DIR_NAME+File.separator+PROXY_CONFIG_FILE_NAME;
		File file = new File(path);
		return file;
	}
	
	/**
	 * 将&lt;destination&gt;配置项读取为Destination列表
	 * @param destElement
	 * @return List&lt;Destination&gt;
	 */
	public static List<Destination> readDestItem2List(Element destElement) {
		List<Destination> destItemList = new ArrayList<Destination>();
		// Every child element is taken as a destination and must have ref-proxy-id, host and port
		// children. A missing child raises a NullPointerException, and a non-numeric port raises a
		// NumberFormatException.
		for (Iterator iterator = destElement.elementIterator();iterator.hasNext();) {
			Element destination = (Element) iterator.next();
			Destination bean = new Destination();
			bean.setRefProxyId(destination.element(PROXY_CFG_CONTENT_DEST_REF_ID).getTextTrim());
			bean.setHost(destination.element(PROXY_CFG_CONTENT_DEST_HOST).getTextTrim());
			bean.setPort(Integer.parseInt(destination.element(PROXY_CFG_CONTENT_DEST_PORT).getTextTrim()));
			destItemList.add(bean);
		}
		return destItemList;
	}
	
	/**
	 * 将&lt;proxy&gt;配置项整合入一个Map对象中, 其中key为id, value为包含该id的proxy-item本身
	 * @param proxyElement
	 * @return Map&lt;id/proxy-item本身&gt;
	 */
	public static Map<String, ProxyItem> readProxyItem2Map(Element proxyElement) {
		Map<String, ProxyItem> proxyItemMap = new HashMap<String, ProxyItem>();
		// An empty section returns an empty map, which init treats as no proxy configured.
		if (proxyElement.elements().isEmpty()) {
			return proxyItemMap;
		}
		for (Iterator iterator = proxyElement.elementIterator(); iterator.hasNext();) {
			Element proxyItemElement = (Element) iterator.next();
			ProxyItem proxyItemBean = new ProxyItem();
			proxyItemBean.setId(proxyItemElement.element(PROXY_CFG_CONTENT_PROXY_ID).getTextTrim());
			proxyItemBean.setHost(proxyItemElement.element(PROXY_CFG_CONTENT_PROXY_HOST).getTextTrim());
			proxyItemBean.setPort(Integer.parseInt(proxyItemElement.element(PROXY_CFG_CONTENT_PROXY_PORT).getTextTrim()));
			// The type comes from an attribute, not from a child element; a missing attribute
			// yields null, which getType later rejects.
			String type = proxyItemElement.attributeValue(PROXY_CFG_CONTENT_PROXY_TYPE);
			proxyItemBean.setType(type);
			proxyItemBean.setUser(proxyItemElement.element(PROXY_CFG_CONTENT_PROXY_USER).getTextTrim());
			proxyItemBean.setPassword(proxyItemElement.element(PROXY_CFG_CONTENT_PROXY_PWD).getTextTrim());
			// A repeated id overwrites the earlier item.
			proxyItemMap.put(proxyItemBean.getId(), proxyItemBean);
		}
		return proxyItemMap;
	}

	
	/**
	 * 获取代理的认证对象 PasswordAuthentication
	 * @return PasswordAuthentication
	 */
	private PasswordAuthentication getAuth(ProxyItem proxyItem) {
		return new PasswordAuthentication(proxyItem.getUser(), proxyItem
				.getPassword().toCharArray());
	}
	
	
	/**
	 * 获取代理类型
	 * @param proxyItem
	 * @return Type
	 */
	private Proxy.Type getType(ProxyItem proxyItem) {
		String typeStr = proxyItem.getType();
		// An empty or absent type throws IllegalStateException, which escapes init and the
		// constructor.
		if (StringUtil.isNullOrEmpty(typeStr)) {
			throw new IllegalStateException("代理类型配置不正确！");
		}
		// Matching ignores case, so "HTTP" and "http" both give HTTP; "Socket" gives SOCKS, and
		// any other text gives DIRECT.
		if (PROXY_CFG_TYPE_HTTP.equalsIgnoreCase(typeStr)) {
			return Proxy.Type.HTTP;
		} else if (PROXY_CFG_TYPE_SOCKET.equalsIgnoreCase(typeStr)) {
			return Proxy.Type.SOCKS;
		} else {
			return Proxy.Type.DIRECT;
		}
	}
	
	/**
	 * 获取代理的地址对象 InetSocketAddress
	 * @param proxyItem
	 * @return InetSocketAddress
	 */
	private InetSocketAddress getSocketAddress(ProxyItem proxyItem) {
		String host = proxyItem.getHost();
		int port = proxyItem.getPort();
		// This constructor attempts to resolve the host name right away, and it rejects a port
		// outside 0 to 65535 with IllegalArgumentException.
		return new InetSocketAddress(host, port);
	}
	
	
	/**
	 * 生成映射表的key
	 * @param host
	 * @param port
	 * @return key
	 */
	public static String generatKey(String host, int port) {
		return host + ":" + port;
	}
	
	/**
	 * 判断代理配置的类型是否与运行期的URI代表的类型一致
	 * @param proxy
	 * @param uri
	 * @return boolean
	 */
	public static boolean isProxyTypeLegal(Proxy proxy, URI uri){
		//运行期URI的协议
		String scheme = uri.getScheme();
		// For example, an https URI maps to HTTP, so a SOCKS proxy configured for it returns
		// false.
		if(proxy.type()==transType(scheme))
			return true;
		else{
			return false;
		}
	}
	
	public static Proxy.Type transType(String scheme){
		// Only a scheme spelled "socket" maps to SOCKS; any other scheme, such as ftp, falls
		// through to DIRECT.
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
			return Proxy.Type.HTTP;
		else if("socket".equalsIgnoreCase(scheme))
			return Proxy.Type.SOCKS;
		else
			return Proxy.Type.DIRECT;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * 代理配置项
	 */
	public static class ProxyItem{
		private String id;
		private String host;
		private int port;
		private String type;
		private String user;
		private String password;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getHost() {
			return host;
		}
		public void setHost(String host) {
			this.host = host;
		}
		public int getPort() {
			return port;
		}
		public void setPort(int port) {
			this.port = port;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getUser() {
			return user;
		}
		public void setUser(String user) {
			this.user = user;
		}
		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		
		
	}
	
	/**
	 * 代理目标（被访问资源）
	 */
	public static class Destination{
		private String refProxyId;
		private String host;
		private int port;
		
		public String getRefProxyId() {
			return refProxyId;
		}
		public void setRefProxyId(String refProxyId) {
			this.refProxyId = refProxyId;
		}
		public String getHost() {
			return host;
		}
		public void setHost(String host) {
			this.host = host;
		}
		public int getPort() {
			return port;
		}
		public void setPort(int port) {
			this.port = port;
		}
	}

	public boolean isNoProxySeted() {
		return isNoProxySeted;
	}

	/**
	 * Changing the flag only affects later start and stop calls; it does not touch the loaded
	 * tables.
	 */
	public void setNoProxySeted(boolean isNoProxySeted) {
		this.isNoProxySeted = isNoProxySeted;
	}
	
	//表明在程序运行过程中, 不再对代理相关的操作进行处理
	private boolean isNoProxySeted = false;
}
