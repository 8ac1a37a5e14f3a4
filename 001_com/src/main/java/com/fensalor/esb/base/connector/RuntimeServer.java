/*
 * Hands out client proxies for the services of one runtime server. Each getter passes an interface
 * type to createProxy, which forwards it to the InterfaceManager together with the address config
 * fixed at construction. Nothing is cached in this class, so every getter call asks the
 * InterfaceManager again.
 */
package com.fensalor.esb.base.connector;

import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.monitor.IWebConsoleManager;
import com.fensalor.esb.base.resource.datasource.IDataSourceDriverRuntimeManager;
import com.fensalor.esb.base.resource.datasource.IDataSourceRuntimeManager;
import com.fensalor.esb.base.resource.process.IProcessRuntimeManager;
import com.fensalor.esb.base.resource.ws.IWSRuntimeManager;
import com.fensalor.esb.base.runtime.IEmailRequestManager;
import com.fensalor.esb.base.runtime.IExcelManager;
import com.fensalor.esb.base.runtime.IFTPFileBrowserManager;
import com.fensalor.esb.base.runtime.IFileBrowserManager;
import com.fensalor.esb.base.runtime.IRuntimeMBeanManager;
import com.fensalor.esb.base.runtime.IRuntimeManager;
import com.fensalor.esb.base.runtime.IRuntimeSysInfoManager;
import com.fensalor.esb.base.runtime.ISocketPingManager;
import com.fensalor.esb.base.runtime.IWSAdapter;

import java.io.IOException;

/**
 * 运行服务器接口访问实现
 * 
 *
 */
public class RuntimeServer {

	/** 连接管理器 */
	private InterfaceManager interfaceManager;

	/** 运行服务器地址配置 */
	private AddressConfig config;

	/**
	 * Neither argument is checked. A null interfaceManager surfaces as a NullPointerException on
	 * the first getter call, not here. Both fields are only read afterwards, so one instance
	 * always targets the same address through the same manager.
	 */
	public RuntimeServer(InterfaceManager interfaceManager, AddressConfig config) {
		this.interfaceManager = interfaceManager;
		this.config = config;
	}

	/** 调用Web Service接口. */
	public IWSAdapter getWSAdapter() throws IOException {
		// Each getter is a one-line delegation. A new remote service needs only an interface type
		// and a getter that passes it to createProxy.
		return createProxy(IWSAdapter.class);
	}

	/** 读取系统信息. */
	public IRuntimeSysInfoManager getRuntimeSysInfoManager() throws IOException {
		return createProxy(IRuntimeSysInfoManager.class);
	}

	/** 数据源管理. */
	public IDataSourceRuntimeManager getDataSourceRuntimeManager()
			throws IOException {
		return createProxy(IDataSourceRuntimeManager.class);
	}

	/** 数据源驱动管理. */
	public IDataSourceDriverRuntimeManager getDataSourceDriverRuntimeManager()
			throws IOException {
		return createProxy(IDataSourceDriverRuntimeManager.class);
	}

	/** 管理Web Service资源 */
	public IWSRuntimeManager getWSRuntimeManager() throws IOException {
		return createProxy(IWSRuntimeManager.class);
	}

	/** 管理进程资源 */
	public IProcessRuntimeManager getProcessRuntimeManager() throws IOException {
		return createProxy(IProcessRuntimeManager.class);
	}

	/** 文件浏览 */
	public IFileBrowserManager getFileBrowserRuntimeManager() throws IOException {
		return createProxy(IFileBrowserManager.class);
	}

	/** FTP文件浏览 */
	public IFTPFileBrowserManager getFTPBrowserRuntimeManager()
			throws IOException {
		return createProxy(IFTPFileBrowserManager.class);
	}

	/** Socket访问协议 */
	public ISocketPingManager getSocketPingRuntimeManager() throws IOException {
		return createProxy(ISocketPingManager.class);
	}

	/** 邮件访问协议 */
	public IEmailRequestManager getEmailRequestRuntimeManager()
			throws IOException {
		return createProxy(IEmailRequestManager.class);
	}

	/** WebConsole查看 */
	public IWebConsoleManager getWebConsoleManager() throws IOException {
		return createProxy(IWebConsoleManager.class);
	}
	
	/** 获得 MBean 管理器 */
	public IRuntimeMBeanManager getRuntimeMBeanManager() throws IOException {
		return createProxy(IRuntimeMBeanManager.class);
	}

	/** 获得 Excel 管理器 */
	public IExcelManager getExcelRuntimeManager() throws IOException {
		return createProxy(IExcelManager.class);
	}

	/** 获得 运行状态管理器 */
	public IRuntimeManager getCommonRuntimeManager() throws IOException {
		return createProxy(IRuntimeManager.class);
	}

	// ======================== 私有方法 =========================

	/** 创建代理. */
	private <T> T createProxy(Class<T> tClass) throws IOException {
		// Every getter funnels through here, so the target address is always the config given to
		// the constructor. An IOException raised by the InterfaceManager propagates to the
		// getter's caller unchanged.
		return interfaceManager.createProxy(tClass, config);
	}

}
