/*
 * Starts and stops the configured socket proxies as this service starts and stops. On start, it
 * walks the server category tree and then the client tree depth first. It reads each resource's
 * model through the local ISocketProxyConfigManager and starts only those whose stored status is
 * STARTED; a failed start is logged, and the model is saved back with status DEPLOYED. On stop, it
 * force-stops every resource in both trees regardless of status, then runs the parent's stop. A
 * model that cannot be read is logged and skipped, so one bad entry does not halt the walk.
 */
package com.fensalor.esb.config.socketproxy.mbean;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.socketproxy.ISocketProxyConfigManager;
import com.fensalor.esb.base.resource.socketproxy.model.OperationStatus;
import com.fensalor.esb.base.resource.socketproxy.model.SocketClientModel;
import com.fensalor.esb.base.resource.socketproxy.model.SocketServerModel;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;
import com.fensalor.service.Service;

/**
 * Socket代理配置管理服务实现类
 * 
 */
public class SocketProxyConfigService extends Service implements
		SocketProxyConfigServiceMBean {
	private static final Logger logger = Logger
			.getLogger(SocketProxyConfigService.class.getName());

	public SocketProxyConfigService() {
		super(SERVICE_NAME);
	}

	/**
	 * 获取服务实例
	 */
	public static SocketProxyConfigService getInstance() {
		// Looks up the instance registered under OBJECT_NAME; the cast fails if anything else is
		// registered under that name.
		return (SocketProxyConfigService) Config.getService(OBJECT_NAME);
	}

	protected void startService() throws Exception {
		// The parent start runs first, so proxies start only once the service itself is up.
		super.startService();
		startProxy();
	}

	private void startProxy() {
		// Servers start before clients.
		startProxyServer(CategoryConfigService.INSTANCE
				.getCategory(CategoryType.SOCKETPROXY_SERVER));
		startProxyClient(CategoryConfigService.INSTANCE
				.getCategory(CategoryType.SOCKETPROXY_CLIENT));
	}

	private void startProxyServer(Category category) {
		ISocketProxyConfigManager manager = CommInvoker
				.getLocalService(ISocketProxyConfigManager.class);
		// A category's own resources are handled before its child categories, recursively down the
		// tree.
		for (ResourceInfo resourceInfo : category.getResourceInfos().values()) {
			String id = resourceInfo.getId();
			SocketServerModel model=null;
			try {
				model = (SocketServerModel) manager.get(id,
						CategoryType.SOCKETPROXY_SERVER);
			} catch (ESBException e) {
				logger.error("读取Socket代理配置失败(id="+id+")", e);
				continue;
			}
			// Only proxies recorded as STARTED are started again; all others stay as stored.
			if (model.getStatus() == OperationStatus.STARTED) {
				try {
					manager.start(id, CategoryType.SOCKETPROXY_SERVER);
				} catch (ESBException e) {
					logger.error("启动Socket代理失败:" + model.getName(), e);
					// Downgrading the stored status stops the record from claiming STARTED for a
					// proxy that failed to start; if saving fails, that is only logged.
					model.setStatus(OperationStatus.DEPLOYED);
					try {
						manager.update(model);
					} catch (ESBException e1) {
						logger.error("更新Socket代理失败:" + model.getName(), e1);
					}
				}
			}
		}
		for (Category child : category.getChildren().values()) {
			startProxyServer(child);
		}
	}

	/**
	 * Same walk as startProxyServer, but for client proxies.
	 */
	private void startProxyClient(Category category) {
		ISocketProxyConfigManager manager = CommInvoker
				.getLocalService(ISocketProxyConfigManager.class);
		for (ResourceInfo resourceInfo : category.getResourceInfos().values()) {
			String id = resourceInfo.getId();
			SocketClientModel model=null;
			try {
				model = (SocketClientModel) manager.get(id,
						CategoryType.SOCKETPROXY_CLIENT);
			} catch (ESBException e) {
				logger.error("读取Socket代理配置失败(id="+id+")", e);
				continue;
			}
			if (model.getStatus() == OperationStatus.STARTED) {
				try {
					manager.start(id, CategoryType.SOCKETPROXY_CLIENT);
				} catch (ESBException e) {
					logger.error("启动Socket代理失败:" + model.getName(), e);
					model.setStatus(OperationStatus.DEPLOYED);
					try {
						manager.update(model);
					} catch (ESBException e1) {
						logger.error("更新Socket代理失败:" + model.getName(), e1);
					}
				}
			}
		}
		for (Category child : category.getChildren().values()) {
			startProxyClient(child);
		}
	}

	/**
	 * Stops every proxy found, whatever its status; the model is read only to name the proxy in
	 * the error log.
	 */
	private void stopProxyServer(Category category) {
		ISocketProxyConfigManager manager = CommInvoker
				.getLocalService(ISocketProxyConfigManager.class);
		for (ResourceInfo resourceInfo : category.getResourceInfos().values()) {
			String id = resourceInfo.getId();
			SocketServerModel model=null;
			try {
				model = (SocketServerModel) manager.get(id,
						CategoryType.SOCKETPROXY_SERVER);
			} catch (ESBException e) {
				logger.error("读取Socket代理配置失败(id="+id+")", e);
				continue;
			}
			try {
				manager.stopForce(id, CategoryType.SOCKETPROXY_SERVER);
			} catch (ESBException e) {
				logger.error("强制停止Socket代理失败:" + model.getName(), e);
			}
		}
		for (Category child : category.getChildren().values()) {
			stopProxyServer(child);
		}
	}

	/**
	 * Same walk as stopProxyServer, but for client proxies.
	 */
	private void stopProxyClient(Category category) {
		ISocketProxyConfigManager manager = CommInvoker
				.getLocalService(ISocketProxyConfigManager.class);
		for (ResourceInfo resourceInfo : category.getResourceInfos().values()) {
			String id = resourceInfo.getId();
			SocketClientModel model=null;
			try {
				model = (SocketClientModel) manager.get(id,
						CategoryType.SOCKETPROXY_CLIENT);
			} catch (ESBException e) {
				logger.error("读取Socket代理配置失败(id="+id+")", e);
				continue;
			}
			try {
				manager.stopForce(id, CategoryType.SOCKETPROXY_CLIENT);
			} catch (ESBException e) {
				logger.error("强制停止Socket代理失败:" + model.getName(), e);
			}
		}
		for (Category child : category.getChildren().values()) {
			stopProxyClient(child);
		}
	}

	/**
	 * 停止该服务,停止所有启动的socket服务
	 */
	protected void stopService() throws Exception {
		// 停止Socket
		stopProxyServer(CategoryConfigService.INSTANCE
				.getCategory(CategoryType.SOCKETPROXY_SERVER));
		// Clients stop after servers, and both finish before the parent stop runs, the reverse of
		// the order in startService.
		stopProxyClient(CategoryConfigService.INSTANCE
				.getCategory(CategoryType.SOCKETPROXY_CLIENT));
		// 调用父类停止服务方法
		super.stopService();
	}
}
