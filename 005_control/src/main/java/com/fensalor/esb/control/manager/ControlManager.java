/*
 * Manages the list of runtime servers that the control side talks to. Each add, remove, promotion
 * or address change updates two places in step: the ConnectorConfig singleton (the single main
 * entry or the standby list) and the proxy list in RuntimeServerController. After each change it
 * refreshes the load-balance configuration through LoadBalanceUtil. Read methods turn proxies into
 * RuntimeServerInfo snapshots through getInfo. exchageMainServer is built from removeRuntimeServer
 * and the private addRuntimeServer, and it passes the existing ids so a server keeps its id when
 * it changes role. The manager's own address and the ping check come from MuxerAdapter and
 * PingUtil.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.control.IControlManager;
import com.fensalor.esb.base.control.model.ManagerServerInfo;
import com.fensalor.esb.base.control.model.RuntimeServerInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.net.PingUtil;
import com.fensalor.esb.control.proxy.RuntimeServerController;
import com.fensalor.esb.control.proxy.RuntimeServerProxy;
import com.fensalor.esb.control.util.ControlUtil;
import com.fensalor.esb.control.util.LicenseCheckUtil;
import com.fensalor.esb.control.util.LoadBalanceUtil;
import com.fensalor.logging.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * 提供外部（运行时）的操作接口，用于在Runtime中进行Runtime Server的添加和删除操作<br>
 */
public class ControlManager implements IControlManager {
	private static final Logger logger = Logger
			.getLogger(ControlManager.class.getName());
	
	/**
	 * Fixed display name for the manager's own server, returned by getManagerServerInfo.
	 */
	public static final String MANAGER_SERVER_NAME = "\u670d\u52a1\u5668";

	/**
	 * Shared singleton controller. Every proxy lookup, id generation and proxy add or remove in
	 * this class goes through it.
	 */
	RuntimeServerController controller = RuntimeServerController.INSTANCE;

	@Override
	public void addRuntimeServer(String name, String ip, int port,
			boolean isMain) throws ESBException {
		// Passes -1 as the id so the private overload asks the controller for a fresh id instead
		// of reusing one.
		addRuntimeServer(-1, name, ip, port, isMain);
	}
	
	@Override
	public boolean existProxy(String ip, int port) {
		return controller.existProxy(ip, port);
	}
	
	/**
	 * 将RuntimeServerAddressConfig添加到配置文件和Runtime Server代理列表中<br>
	 * @param ip Runtime Server的监听IP<br>
	 * @param port Runtime Server的监听端口<br>
	 * @param isMain 是否主运行服务器<br>
	 * @throws ESBException 添加Runtime Server到运行时失败<br>
	 */
	private void addRuntimeServer(int id, String name, String ip, int port, boolean isMain) throws ESBException {
		// 检查相同IP端口的Runtime Server是否已存在
		if (controller.existProxy(ip, port)) {
			// A duplicate host:port is rejected before any config change, so a failed add leaves
			// the config and proxies as they were.
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Runtime Server [" + ip + ":" + port + "] is already exist.");
		}
		
		// Only one main server may exist, so adding a second main fails here. This method puts no
		// such limit on standby servers.
		if (isMain) {
			// 检查Main Server是否已存在
			if (ConnectorConfig.INSTANCE.getMainRuntimeServerConfig() != null) {
				throw new ESBException(ExceptionCode.CTRL_CENTER, "Runtime Server [Main Server is not null, can't add duplicate]");
			}			
		}
		
		// 检查Runtime数量限制
		LicenseCheckUtil.checkRuntimeLimitForAdd();
	
		// 根据IP和端口生成RuntimeServerAddressConfig
		RuntimeServerAddressConfig address = new RuntimeServerAddressConfig();
		// Every address created in this class is marked non-local. The local flag is what getInfo
		// uses to decide whether host and port come from the config or from MuxerAdapter.
		address.setLocal(false);
		// -1 means no id was given. exchageMainServer passes the existing id, so a server keeps it
		// across the remove and re-add. Example: a main with id 3 that is demoted is re-added as a
		// standby with id 3.
		if (id != -1) {
			address.setId(id);
		} else {
			address.setId(controller.generatedId());
		}
		
		address.setName(name);
		address.setHost(ip);
		address.setPort(port);

		// In both branches the config is written before the proxy is created. A main server goes
		// to the single main slot and any other server goes to the standby list.
		if(isMain)
		{
			// 将Runtime Server添加到配置文件和代理列表中
			ConnectorConfig.INSTANCE.setMainRuntimeServerConfig(address);
			controller.addMainRuntimeServerProxy(address);
		} else {
			// 将Runtime Server添加到配置文件和代理列表中
			ConnectorConfig.INSTANCE.addStandbyRuntimeServerConfig(address);
			controller.addRuntimeServerProxy(address);
		}
		
		//刷新负载均衡配置和负载均衡节点缓存
		LoadBalanceUtil.refreshRuntimeServerConfig();
	}
	
	
	
	/**
	 * 根据Runtime Server ID从配置和代理列表中删除<br>
	 * @param id Runtime Server代理的id<br>
	 * @throws ESBException 删除Runtime Server配置失败<br>
	 */
	public void removeRuntimeServer(int id) throws ESBException {
		// 检查Runtime Server是否存在
		if (!controller.existProxy(id)) {
			// The existence check runs before any removal, so an unknown id changes nothing.
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Runtime Server (id=" + id + ")  is not exist.");
		}
		
		// The id is compared with the main config first, and any id that is not the main is
		// treated as a standby. When there is no main config, every id takes the standby removal.
		if(ConnectorConfig.INSTANCE.getMainRuntimeServerConfig() != null && ConnectorConfig.INSTANCE.getMainRuntimeServerConfig().getId() == id) {
			//删除主运行服务器和连接该服务器的代理对象
			ConnectorConfig.INSTANCE.removeMainRuntimeServerConfig();
		} else {
			//删除备用运行服务器
			ConnectorConfig.INSTANCE.removeStandbyRuntimeServerConfig(id);
		}
		
		//删除连接运行服务器的代理对象
		controller.removeRuntimeServerProxy(id);
		
		//刷新负载均衡配置和负载均衡节点缓存
		LoadBalanceUtil.refreshRuntimeServerConfig();
	}
	
	/**
	 * 根据Runtime Server ID获取Runtime Server信息<br>
	 * @param id Runtime Server代理的id<br>
	 * @return Runtime Server的信息<br>
	 */
	public RuntimeServerInfo getRuntimeServerInfo(int id) {
		// Returns null for an unknown id. exchageMainServer relies on that null to report a
		// missing server.
		RuntimeServerProxy proxy = controller.getProxy(id);
		if (proxy == null) {
			return null;
		}
		
		return getInfo(proxy);
	}
	
	/**
	 * 获取所有Runtime Server的信息列表<br>
	 * @return Runtime Server的信息列表<br>
	 */
	public List<RuntimeServerInfo> getAllRuntimeServerInfos() {
		List<RuntimeServerInfo> infos = new ArrayList<RuntimeServerInfo>();
		
		// When a main server is present it is always first in the list, followed by the standbys
		// in the controller's order.
		if (controller.getMainProxy() != null) {
			infos.add(getInfo(controller.getMainProxy()));
		}
		
		for (RuntimeServerProxy proxy : controller.getStandbyProxys()) {
			infos.add(getInfo(proxy));
		}
		return infos;
	}
	
	/**
	 * 从RuntimeServerProxy实例中提取相应属性填充到RuntimeServerInfo实例中<br>
	 * @param proxy RuntimeServer连接代理对象<br>
	 * @return RuntimeServerInfo信息实例<br>
	 */
	private RuntimeServerInfo getInfo(RuntimeServerProxy proxy) {
		RuntimeServerInfo info = new RuntimeServerInfo();
		
		RuntimeServerAddressConfig address = proxy.getAddress();
		info.setId(address.getId());
		
		// A local address takes its host and port from MuxerAdapter rather than from the config
		// entry.
		if (address.isLocal()) {
			info.setIp(MuxerAdapter.INSTANCE.getBindAddress());
			info.setPort(MuxerAdapter.INSTANCE.getPort());
		} else {
			info.setIp(address.getHost());
			info.setPort(address.getPort());
		}
		
		info.setMain(proxy.isMain());
		info.setConnected(ControlUtil.isProxyConnected(proxy));
		// The stored times are numbers, and each call wraps them in new Date objects.
		info.setCreateTime(new Date(proxy.getCreateTime()));
		info.setLastConnectTime(new Date(proxy.getLastConnectTime()));
		// Process and web service ids are copied into new HashSets. The info therefore holds a
		// snapshot, and later changes to the proxy's maps do not show in it.
		info.setProcesses(new HashSet<String>((proxy.getProcesses().keySet())));
		info.setWebservices(new HashSet<String>(proxy.getWebServices().keySet()));
		info.setName(proxy.getAddress().getName());
		return info;
	}
	
	/**
	 * 判断是否存在主运行服务器<br>
	 * @return true 存在 <br>
	 */
	public boolean existsMain () {
		return ConnectorConfig.INSTANCE.getMainRuntimeServerConfig() != null;
	}

	/**
	 * 设置Runtime Server为主运行服务器<br>
	 * @param id Runtime Server代理的id<br>
	 * @throws ESBException 不可切换为主，<br>
	 * 			1.运行服务器不存在<br>
	 * 			2.已经是主运行服务器了<br>
	 */
	public void exchageMainServer(int id) throws ESBException {
		
		RuntimeServerInfo serverInfo = getRuntimeServerInfo(id);
		if(serverInfo == null) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Runtime Server (id=" + id + ")  is not exist.");
		}
		
		if(serverInfo.isMain()) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Runtime Server is Main Server,Can't set-to-main again, [id=" + id + "]");
		}
		
		// The current main is captured as an info snapshot before anything is removed.
		// removeRuntimeServer drops its proxy and config, but its name, ip and port are still
		// needed to re-add it.
		RuntimeServerInfo mainServerInfo = null;
		if(controller.getMainProxy() != null){
			mainServerInfo = getInfo(controller.getMainProxy());
		}

		try {
			
			// Order matters here. The old main is demoted first so the main slot is empty when the
			// target is re-added with isMain true; otherwise the duplicate-main check would throw.
			// Each server is removed before it is re-added so the host:port check passes. When
			// there is no current main, only the target is moved.
			if(mainServerInfo != null) {
				// 先移除Main Server配置
				this.removeRuntimeServer(mainServerInfo.getId());
				//把原有Main Server添加为普通运行服务器
				this.addRuntimeServer(mainServerInfo.getId(), mainServerInfo.getName(), mainServerInfo.getIp(), mainServerInfo.getPort(), false);
			}
			
			//移除要设置成Main Server的备用运行服务器
			this.removeRuntimeServer(serverInfo.getId());
			//添加需要切换成Main Server的备用运行服务器
			this.addRuntimeServer(serverInfo.getId(), serverInfo.getName(), serverInfo.getIp(), serverInfo.getPort(), true);
			
		} catch (Throwable e) {
			// 如果失败，需要手动编辑LB服务器、主运行服务器、运行服务器[id] config/connector.xml文件，重新启动。
			StringBuilder sb = new StringBuilder();
			// Any Throwable, including an Error, is logged and rethrown as an ESBException that
			// carries this message with the target id. Steps completed before the failure stay in
			// effect.
			sb.append("\u5207\u6362\u4e3b\u8fd0\u884c\u670d\u52a1\u5668\u51fa\u9519\uff0c\u8bf7\u624b\u52a8\u7f16\u8f91LB\u670d\u52a1\u5668\u3001\u4e3b\u8fd0\u884c\u670d\u52a1\u5668\u3001\u8fd0\u884c\u670d\u52a1\u5668[");
			sb.append(id);
			sb.append("] config/connector.xml\u6587\u4ef6\uff0c\u7136\u540e\u91cd\u65b0\u542f\u52a8\u3002");
			logger.error(sb.toString(), e);
			throw new ESBException(ExceptionCode.CTRL_CENTER, sb.toString());
		}
		
	}

	/**
	 * 获取管理端所在的服务器信息<br>
	 * @return ManagerServerInfo 管理端所在服务器信息
	 */
	public ManagerServerInfo getManagerServerInfo() {
		// Builds the manager's own info from MuxerAdapter's bind address and port. The connect
		// status is always reported as true.
		ManagerServerInfo serverInfo = new ManagerServerInfo();
		
		String host = MuxerAdapter.INSTANCE.getBindAddress();
		serverInfo.setServerIp(host);
		
		int port = MuxerAdapter.INSTANCE.getPort();
		serverInfo.setServerPort(port);
		
		serverInfo.setServerConnectStatus(true);
		
		serverInfo.setServerName(MANAGER_SERVER_NAME);
		
		return serverInfo;
	}

	/**
	 * 管理端到运行服务器做PING校验<br>
	 * @param ip 运行服务器IP
	 * @param port 运行服务器端口
	 * @param timeout 超时时间
	 * return 成功true，失败false
	 */
	public boolean pingFromManager(String ip, int port, int timeout) {
		// A blank ip or a non-positive port returns false without sending a ping.
		if(StringUtil.isNullOrEmpty(ip) || port <= 0) {
			return false;
		}
		
		String pingRs = PingUtil.pingApuic(ip, port, timeout);
		// Success needs a non-null reply that contains +OK; a null reply or any other text counts
		// as failure. The timeout is passed to PingUtil unchanged.
		if(pingRs == null || !pingRs.contains("+OK")) {
			return false;
		}
		
		return true;
	}
	/**
	 * 
	 * 修改运行服务器的地址信息
	 * @param id
	 * @param name
	 * @param ip
	 * @param port
	 * @param isMain
	 * @throws ESBException
	 */
	public void updateRuntimeAddress(int id, String name, String ip, int port,
			boolean isMain) throws ESBException {
		// 检查相同IP端口的Runtime Server是否已存在
		RuntimeServerProxy current = controller.getProxy(id);
		// sameAddress lets an id keep its current host and port without tripping the duplicate
		// check. It is false when the id is unknown or ip is null, and the existence check then
		// runs.
		boolean sameAddress = current != null && ip != null
				&& ip.equals(current.getAddress().getHost()) && port == current.getAddress().getPort();
		if (!sameAddress && controller.existProxy(ip, port)) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Runtime Server [" + ip + ":" + port + "] is already exist.");
		}
		//直接删除原服务，然后重建
		//删除原配置
		if(isMain) {
			//删除主运行服务器
			ConnectorConfig.INSTANCE.removeMainRuntimeServerConfig();
		} else {
			//删除备用运行服务器
			ConnectorConfig.INSTANCE.removeStandbyRuntimeServerConfig(id);
		}
			
		//删除原连接
		controller.removeRuntimeServerProxy(id);
		
		//创建新的RuntimeServerAddressConfig
		RuntimeServerAddressConfig address = new RuntimeServerAddressConfig();
		// The entry is rebuilt with the caller's id, so the server keeps its identity while its
		// old config and proxy are replaced rather than edited.
		address.setLocal(false);
		address.setId(id);
		address.setName(name);
		address.setHost(ip);
		address.setPort(port);
		// isMain comes from the caller, not from the current config. It decides both which config
		// entry was removed above and where the new entry goes.
		if(isMain)
		{
			// 将Runtime Server添加到配置文件和代理列表中
			ConnectorConfig.INSTANCE.setMainRuntimeServerConfig(address);
			//创建新的连接
			controller.addMainRuntimeServerProxy(address);
		} else {
			// 将Runtime Server添加到配置文件和代理列表中
			ConnectorConfig.INSTANCE.addStandbyRuntimeServerConfig(address);
			//创建新的连接
			controller.addRuntimeServerProxy(address);
		}
		
		//刷新负载均衡配置和负载均衡节点缓存
		LoadBalanceUtil.refreshRuntimeServerConfig();
		
	}
}
