/*
 * Runs the service registry as a managed service whose enable, center and remote route settings
 * decide its startup and the registry route other code reads. Starting checks the license against
 * those settings. It then starts the event manager only when enabled, and registers the event
 * handlers only when this node is also the center. Stopping stops the event manager when enabled.
 * Setters raise attribute change notifications, and the static createConnection supplies database
 * connections that callers close themselves.
 */
package com.fensalor.esb.sr.mbean;

import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.license.ILicenseConfigManager;
import com.fensalor.esb.base.license.model.PermissionModule;
import com.fensalor.esb.base.product.ProductType;
import com.fensalor.esb.base.sr.event.agent.RegisterAgentEvent;
import com.fensalor.esb.base.sr.event.agent.RemoveAgentEvent;
import com.fensalor.esb.base.sr.event.distribute.AddDistributeServiceEvent;
import com.fensalor.esb.base.sr.event.distribute.DistributeServiceRefuseEvent;
import com.fensalor.esb.base.sr.event.distribute.DistributeTaskChangeEvent;
import com.fensalor.esb.base.sr.event.distribute.UpdateDistributeServiceBaseInfoEvent;
import com.fensalor.esb.base.sr.event.distribute.UpdateDistributeServiceEvent;
import com.fensalor.esb.base.sr.event.permission.PermissionChangeEvent;
import com.fensalor.esb.base.sr.event.service.AddServiceEvent;
import com.fensalor.esb.base.sr.event.service.RemoveServiceEvent;
import com.fensalor.esb.base.sr.event.service.UpdateServiceEvent;
import com.fensalor.esb.base.sr.event.service.UpdateWSDLEvent;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.sr.event.handler.agent.NotifyAgentHandler;
import com.fensalor.esb.sr.event.handler.agent.RegisterAgentHandler;
import com.fensalor.esb.sr.event.handler.agent.RemoveAgentHandler;
import com.fensalor.esb.sr.event.handler.distribute.AddDistributeServiceHandler;
import com.fensalor.esb.sr.event.handler.distribute.AddServiceHandler;
import com.fensalor.esb.sr.event.handler.distribute.DistributeServiceRefuseHandler;
import com.fensalor.esb.sr.event.handler.distribute.DistributeTaskChangeHandler;
import com.fensalor.esb.sr.event.handler.distribute.RemoveServiceHandler;
import com.fensalor.esb.sr.event.handler.distribute.UpdateDistributeServiceBaseInfoHandler;
import com.fensalor.esb.sr.event.handler.distribute.UpdateDistributeServiceHandler;
import com.fensalor.esb.sr.event.handler.distribute.UpdateServiceHandler;
import com.fensalor.esb.sr.event.handler.distribute.UpdateWSDLHandler;
import com.fensalor.esb.sr.event.handler.register.ServiceApprovedHandler;
import com.fensalor.esb.sr.event.handler.register.ServiceUnregisterHandler;
import com.fensalor.esb.sr.event.handler.service.PermissionChangeHandler;
import com.fensalor.server.Config;
import com.fensalor.service.Service;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collection;

import javax.management.ObjectName;

/**
 * SR服务。
 */
public class SRService extends Service implements SRServiceMBean {

	/**
	 * The service name is used both in the constructor and to build OBJECT_NAME, which getInstance
	 * uses to find the running instance.
	 */
	private static String SERVICE_NAME = "SRService";

	public final static ObjectName OBJECT_NAME = createServiceName(SERVICE_NAME);

	/**
	 * 是否启用
	 */
	private boolean enable;

	/**
	 * 是否是总中心
	 */
	private boolean center;
	
	/**
	 * 远程注册库的路由名称
	 */
	private String remoteSRRouteName;

	/**
	 * 构造函数
	 */
	public SRService() {
		super(SERVICE_NAME);
	}
	
	public static SRService getInstance() {
		// Looks the instance up in Config by OBJECT_NAME and casts it, so it depends on this
		// service being registered under that name.
		return (SRService) Config.getService(OBJECT_NAME);
	}

	/**
	 * 启动服务
	 */
	@Override
	protected void startService() throws Exception {
		// The base start runs first, and the license check runs before any event handling starts,
		// so a failing check leaves the event manager unstarted.
		super.startService();

		checkLicense();//校验License

		if(enable == true) {
			EventManager.start();

			if(center == true) {
				//Center情况下注册所有的事件
				initEventHandler();
			}
		}
		
	}
	
	/**
	 * 校验License。
	 * @throws ESBException 配置项与License授权信息不一致或无法获取License配置
	 */
	private void checkLicense() throws ESBException {
		//校验License是否一致
		ILicenseConfigManager configManager = null;
		try {
			configManager = InterfaceManager.getDefault().getConfigurationServer().getLicenseConfigManager();
		} catch (IOException e) {
			// A failure to reach the configuration server is reported as a communication error
			// rather than a license error.
			throw new ESBException(ExceptionCode.BASE_COMMUNICATION);
		}
		
		ProductType type = configManager.getProductType();
		// An agent license cannot be configured as the center. For example, AESB_AGENT with center
		// true throws, while AESB_AGENT with center false passes this check.
		if (null != type && type == ProductType.AESB_AGENT && center) {
			throw new ESBException(ExceptionCode.LICENSE_ILLEGAL, "配置项与License授权信息不一致：AESB-Agent不允许配置为SR中心。");
		}
		
		Collection<PermissionModule> collectoin = configManager.getPermissionModules();
		// Enabling the registry requires the service manager module in the license; with enable
		// false, the module may be absent.
		if (!collectoin.contains(PermissionModule.SERVICE_MANAGER) && enable) {
			throw new ESBException(ExceptionCode.LICENSE_ILLEGAL, "配置项与License授权信息不一致：未被授权[" 
					+  PermissionModule.SERVICE_MANAGER.getDescription()
					+ "]，不允许启用服务注册库。");
		}
	}
	
	/**
	 * 初始化事件处理器。
	 */
	private static void initEventHandler() {
		// 进行中的服务委托注册
		EventManager.registerEventHandler(AddServiceEvent.class, new AddServiceHandler());

		// 注册SR Client
		EventManager.registerEventHandler(RegisterAgentEvent.class, new RegisterAgentHandler());
		EventManager.registerEventHandler(RemoveAgentEvent.class, new RemoveAgentHandler());

		//通知服务所在路由该服务已审批
		EventManager.registerEventHandler(AddServiceEvent.class, new ServiceApprovedHandler());

		// 分发任务改动
		EventManager.registerEventHandler(DistributeTaskChangeEvent.class, new DistributeTaskChangeHandler());

		// 分站服务修改事件处理
		EventManager.registerEventHandler(UpdateServiceEvent.class, new UpdateServiceHandler());

		// 分站服务删除事件处理
		EventManager.registerEventHandler(RemoveServiceEvent.class, new RemoveServiceHandler());

		//删除注册库中的服务信息或为分发服务拒绝来源SR请求事件处理类
		EventManager.registerEventHandler(RemoveServiceEvent.class, new ServiceUnregisterHandler());
		
		//更新分发服务注册库中的WSDL信息
		EventManager.registerEventHandler(UpdateWSDLEvent.class, new UpdateWSDLHandler());
		// UpdateWSDLEvent gets a second handler here alongside UpdateWSDLHandler. AddServiceEvent
		// and RemoveServiceEvent likewise each receive two different handlers in this method.
		EventManager.registerEventHandler(UpdateWSDLEvent.class, new NotifyAgentHandler());

		// 分站服务权限变更事件处理
		EventManager.registerEventHandler(PermissionChangeEvent.class, new PermissionChangeHandler());

		//接收主动分发事件
		EventManager.registerEventHandler(AddDistributeServiceEvent.class, new AddDistributeServiceHandler());

		// UpdateWSDLHandler sends events of this type to remote registries, and a center receiving
		// them handles them here.
		EventManager.registerEventHandler(UpdateDistributeServiceEvent.class, new UpdateDistributeServiceHandler());
		
		EventManager.registerEventHandler(UpdateDistributeServiceBaseInfoEvent.class, new UpdateDistributeServiceBaseInfoHandler());
		
		//分发服务拒绝事件处理类
		EventManager.registerEventHandler(DistributeServiceRefuseEvent.class, new DistributeServiceRefuseHandler());
	}

	/**
	 * 停止服务。
	 */
	@Override
	protected void stopService() throws Exception {
		// Mirrors startService: the event manager is stopped only when enable is set, and this
		// happens before the base stop runs.
		if(enable == true) {
			EventManager.stop();
		}
		super.stopService();
	}

	/**
	 * 是否启用。
	 * @return 是否启用。
	 */
	public boolean isEnable() {
		return enable;
	}

	/**
	 * 设置是否启用。
	 * @param value 是否启用。
	 */
	public void setEnable(boolean value) {
		boolean oldValue = enable;
		enable = value;
		// Each setter captures the old value before assigning, so the notification reports both
		// the old and the new value.
		sendAttributeChangeNotification("Enable", Boolean.class.getName(), oldValue, value);
	}

	/**
	 * 是否是总中心。
	 * @return 是否是总中心。
	 */
	public boolean isCenter() {
		return center;
	}

	/**
	 * 设置是否是总中心。
	 * @param value 是否是总中心。
	 */
	public void setCenter(boolean value) {
		boolean oldValue = center;
		center = value;
		sendAttributeChangeNotification("Center", Boolean.class.getName(), oldValue, value);
	}
	
	/**
	 * 获取远程注册库的路由名称。
	 * @return 远程注册库的路由名称
	 */
	public String getRemoteSRRouteName() {
		return remoteSRRouteName;
	}
	
	/**
	 * 设置远程注册库的路由名称。
	 * @param value 远程注册库的路由名称
	 */
	public void setRemoteSRRouteName(String value) {
		String oldValue = remoteSRRouteName;
		remoteSRRouteName = value;
		sendAttributeChangeNotification("RemoteSRRouteName", String.class.getName(), oldValue, value);
	}
	
	/**
	 * 获取当前SR注册库的路由名称。
	 * @return 当前SR注册库的路由名称
	 */
	public String getSRRouteName() {
		// An enabled center answers with its own router name. Otherwise the configured remote
		// route is returned, which is null until it has been set.
		if (isEnable() && isCenter()) {//注册库中心
			return MQUtil.getRouterName();
		}
		return remoteSRRouteName;
	}
	
	/**
	 * 返回是否已配置SR。
	 * @return true已配置，否则false
	 */
	public boolean isConfigSR() {
		// Configured means enabled and either center or holding a remote route. For example,
		// enable true, center false and remote route R1 gives true, while the same settings with
		// an empty remote route give false.
		if (!isEnable() || (!isCenter() && StringUtil.isNullOrEmpty(remoteSRRouteName))) {
			return false;
		}
		return true;
	}

	/**
	 * 从连接池中获取连接。
	 * @return 连接
	 * @throws SRException SR异常
	 */
	public static Connection createConnection() throws SRException {
		try {
			// Wraps ESBException so callers deal only with SRException. The caller owns the
			// returned connection and must close it, as the handlers here do with JDBCUtil.close.
			return DataSourceUtil.getSysConnection();
		} catch (ESBException ex) {
			throw new SRException(ex);
		}
	}
}
