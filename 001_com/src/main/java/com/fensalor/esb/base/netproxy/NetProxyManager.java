/*
 * Holds one lazily created, process-wide CustomProxySelector and exposes start and stop for it.
 * The first getInstance call reads the proxy configuration. start and stop synchronize on the
 * single instance, so installing and restoring the default selector cannot interleave.
 */
package com.fensalor.esb.base.netproxy;

import com.fensalor.org.apache.log4j.Logger;

/**
 * @description   网络代理管理器 NetProxyManager.java
 */
public class NetProxyManager {
	
	private static Logger logger = Logger.getLogger(NetProxyManager.class);
	private static NetProxyManager manager;
	
	private CustomProxySelector selector = null;
	
	
	private NetProxyManager(){
		init();
	}
	
	/**
	 * 初始化代理
	 */
	private void init(){
		if(logger.isDebugEnabled())
			logger.debug("Begin to init proxy config");
		selector = new CustomProxySelector(new NetProxyConfigHelper());
	}
	
	
	//--------------------static getInstanceMethod-------------------------
	
	public static synchronized NetProxyManager getInstance(){
		// The check runs under the class lock, so concurrent first calls build only one instance
		// and read the configuration once.
		if(manager==null){
			manager = new NetProxyManager();
		}
		return manager;
	}
	
	//--------------------------------------------------------------------
	
	public synchronized void start(){
		if(logger.isDebugEnabled())
			logger.debug("Starting Proxy");
		selector.startCustomSelector();
	}
	
	public synchronized void stop(){
		if(logger.isDebugEnabled())
			logger.debug("Stoping Proxy");
		selector.stopCustomSelector();
	}
	
	
}
