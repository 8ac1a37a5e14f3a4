/*
 * Installs itself as the JVM-wide ProxySelector and Authenticator so that connections to
 * configured host:port targets go through the proxies loaded by NetProxyConfigHelper.
 * startCustomSelector must run before stopCustomSelector, since stop puts back the selector that
 * start saved. Both do nothing when the helper reports no proxy configuration. select looks the
 * target up in the helper and otherwise falls back to the saved selector, and the inner
 * authenticator answers credential requests from the same helper.
 */
package com.fensalor.esb.base.netproxy;

import com.fensalor.org.apache.log4j.Logger;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * @description   自定义的代理选择器 CustomProxySelector.java
 */
public class CustomProxySelector extends ProxySelector {

	private static Logger logger = Logger.getLogger(CustomProxySelector.class);
	
	//配置文件助手
	private NetProxyConfigHelper netProxyConfigHelper;
	
	
	public CustomProxySelector(NetProxyConfigHelper netProxyConfigHelper) {
		this.netProxyConfigHelper = netProxyConfigHelper;
	}
	
	//系统默认的代理选择器
	private ProxySelector refDefaultSelector;
	//自定义的认证器
	private CustomAuthenticator customAuthenticator = new CustomAuthenticator();
	
	/**
	 * 替换默认的代理选择器为自定义的代理选择器
	 */
	public void startCustomSelector(){
		if(netProxyConfigHelper.isNoProxySeted())
			return;
		//若默认的代理选择器不是自定义的选择器, 进行替换
		if (ProxySelector.getDefault() != this) {
            // The previous selector is saved so that stop and the fallbacks in select can reach
            // it; the identity check stops a second start from saving this instance as its own
            // fallback.
            refDefaultSelector = ProxySelector.getDefault();
            ProxySelector.setDefault(this);
        }
		Authenticator.setDefault(customAuthenticator);
	}
	
	/**
	 * 停止自定义的代理选择器, 恢复默认的代理选择器
	 */
	public void stopCustomSelector(){
		if(netProxyConfigHelper.isNoProxySeted())
			return;
		//若自定义的代理选择器还在使用, 进行替换
		if(ProxySelector.getDefault()==this){
			ProxySelector.setDefault(refDefaultSelector);
		}
		Authenticator.setDefault(null);
	}
	
	
	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		if (refDefaultSelector != null) {
			refDefaultSelector.connectFailed(uri, sa, ioe);
		}
	}
	

	@Override
	public List<Proxy> select(URI uri) {
		if (uri == null) {
			if (refDefaultSelector != null) {
				return refDefaultSelector.select(uri);
			} else {
				return new ArrayList<Proxy>(0);
			}
		}
		//从内存的映射关系中获取该目标是否配置了代理
		int port = uri.getPort();
		if (port == -1) {
			if ("http".equalsIgnoreCase(uri.getScheme())) {
				port = 80;
			} else if ("https".equalsIgnoreCase(uri.getScheme())) {
				port = 443;
			}
		}
		List<Proxy> proxyList = netProxyConfigHelper.getProxyListofDest(uri.getHost(), port);
		//若没有配置, 调用原始的代理选择器
		if(proxyList==null)
			return refDefaultSelector.select(uri);
		//若配置了, 检查配置的代理与实例运行期现在的代理类型是否一致
		for(Proxy proxy:proxyList){
			// A mismatch is only logged, and the configured list is still returned unchanged.
			if(!NetProxyConfigHelper.isProxyTypeLegal(proxy, uri)){
				logger.error("代理配置的类型与实例运行期取得的类型不一致: "
						+ "代理类型： "+proxy.type().toString()
						+" 运行期URI类型："+uri.getScheme()
						+" 代理为："+proxy.address().toString());
			}
		}
		return proxyList;
	}
	
	
	
	
	class CustomAuthenticator extends Authenticator{
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// Lookup uses the requesting host and port against keys built from proxy entries, so
			// an address with no stored credentials gets null.
			if (getRequestingHost() != null) {
				return netProxyConfigHelper.getAuthofProxy(getRequestingHost(), getRequestingPort());
			}
			return null;
		}
	}

}
