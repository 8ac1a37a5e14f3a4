/*
 * Keeps the definitions of socket proxy servers and clients as XML files named after each proxy's
 * id, stored in the resource directories of two category trees, and starts and stops the runtime
 * proxies they describe. create, update and get write and read those files through JAXB, and
 * create and delete also write an operation log entry and raise a sync event. start and stop load
 * the stored model with get, run or halt a SocketProxyServer or SocketProxyClient kept in an
 * id-keyed map, then write the new status back through the private update without re-checking
 * rights. Whether a model is a server or a client comes from its class in create and update, and
 * from the CategoryType argument everywhere else.
 */
package com.fensalor.esb.config.socketproxy;

import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ICategoryManager;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.mq.IAMQQueueManager;
import com.fensalor.esb.base.resource.socketproxy.ISocketProxyConfigManager;
import com.fensalor.esb.base.resource.socketproxy.model.OperationStatus;
import com.fensalor.esb.base.resource.socketproxy.model.SocketClientModel;
import com.fensalor.esb.base.resource.socketproxy.model.SocketProxyModel;
import com.fensalor.esb.base.resource.socketproxy.model.SocketServerModel;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.ESBEventHelper;
import com.fensalor.esb.config.resource.ResourceAuthHelper;
import com.fensalor.esb.config.socketproxy.impl.SocketProxyClient;
import com.fensalor.esb.config.socketproxy.impl.SocketProxyServer;
import com.fensalor.logging.Logger;
import com.fensalor.mq.config.resource.QueueType;
import com.fensalor.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

/**
 * SocketProxyConfigManager.java
 * 
 * <p>
 * Socket代理管理服务类
 */
public class SocketProxyConfigManager implements ISocketProxyConfigManager {

	private static final Logger logger = Logger.getLogger(SocketProxyConfigManager.class
			.getName());

	/**
	 * Root of the server category tree, read once when the class loads; create and deleteCategory
	 * resolve category paths against it.
	 */
	private static Category serverRootCategory = CategoryConfigService.INSTANCE
			.getCategory(CategoryType.SOCKETPROXY_SERVER);

	/**
	 * Root of the client category tree, used the same way as the server root.
	 */
	private static Category clientRootCategory = CategoryConfigService.INSTANCE
			.getCategory(CategoryType.SOCKETPROXY_CLIENT);

	/**
	 * Running servers keyed by proxy id. An entry is added only after a start succeeds and is
	 * removed when the proxy is stopped, so it reflects what this instance has started.
	 */
	private Map<String, SocketProxyServer> serverMap = new ConcurrentHashMap();

	/**
	 * Running clients keyed by proxy id, kept by the same rules as the server map.
	 */
	private Map<String, SocketProxyClient> clientMap = new ConcurrentHashMap();

	/**
	 * 保存Socket代理类信息及配置
	 * 
	 * @param model
	 *            Socket代理类信息
	 * @param categoryInfo
	 *            路径信息
	 * @throws ESBException
	 *             创建socket代理错误
	 */
	public void create(SocketProxyModel model, CategoryInfo categoryInfo) throws ESBException {
		// Both arguments are required; the message prints null for the name and id when the model
		// itself is missing.
		if (model == null || categoryInfo == null) {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "创建SOCKET代理出错:"
					+ (model == null ? null : model.getName()) + "("
					+ (model == null ? null : model.getId()) + ")");
		}
		// Any model that is not a SocketServerModel is handled as a client, both here and in the
		// branches below.
		CategoryType type = (model instanceof SocketServerModel) ? CategoryType.SOCKETPROXY_SERVER
				: CategoryType.SOCKETPROXY_CLIENT;
		// The "add" right on the target category is checked before anything is created or written.
		ResourceAuthHelper.auth(categoryInfo, type, model.getId(), "add");
		Category category = null;
		ICategoryManager categoryManager = CommInvoker
				.getLocalService(ICategoryManager.class);
		if (model instanceof SocketServerModel) {
			// Creates or updates the category for the given path in the server tree, then resolves
			// that same path from the server root to get the Category object.
			categoryManager.createOrUpdateCategory(CategoryType.SOCKETPROXY_SERVER, categoryInfo);
			category = serverRootCategory.getCategory(categoryInfo.getPath());
		} else {
			categoryManager.createOrUpdateCategory(CategoryType.SOCKETPROXY_CLIENT, categoryInfo);
			category = clientRootCategory.getCategory(categoryInfo.getPath());
		}
		// The resource entry is registered under the model's id and name; its directory is where
		// the XML file goes.
		ResourceInfo resourceInfo = category
				.createResourceInfo(model.getId(), model.getName(), null);

		// The file name is the id plus ".xml", for example id "p1" gives p1.xml; update and get
		// build the same name, so the three must stay in step.
		File file = new File(resourceInfo.getResourceDirectory(), model.getId() + ".xml");
		// An existing file means the id is already in use, so the model is not written over it.
		if (file.exists()) {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "创建SOCKET代理出错，SOCKET代理已存在:"
					+ model.getName() + "(" + model.getId() + ")");
		}
		persistModel(model, file);

		if (model instanceof SocketServerModel) {
			ESBLogger.log(OperationType.COMMIT, model.getId(), model.getName(),
					ResourceType.SOCKETPROXY_SERVER, "创建SOCKET代理服务端，id：" + model.getId()
							+ " , name：" + model.getName());
		} else {
			ESBLogger.log(OperationType.COMMIT, model.getId(), model.getName(),
					ResourceType.SOCKETPROXY_CLIENT, "创建SOCKET代理客户端，id：" + model.getId()
							+ " , name：" + model.getName());
		}
		// The sync event carries the model name and the ADD operation for the same category type
		// used in the rights check.
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), model
				.getName(), type, true, ESBOPEnum.ADD);
	}

	/**
	 * Marshals the model with the JAXB binding of its concrete class and wraps a JAXBException in
	 * an ESBException with the proxy's name and id; create and update both write through here.
	 */
	private void persistModel(SocketProxyModel model, File file) throws ESBException {
		try {
			if (model instanceof SocketServerModel) {
				JAXBUtil.marshToXmlBinding(SocketServerModel.class, (SocketServerModel) model,
						file);
			} else {
				JAXBUtil.marshToXmlBinding(SocketClientModel.class, (SocketClientModel) model,
						file);
			}
		} catch (JAXBException e) {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "创建SOCKET代理错误:"
					+ model.getName() + "(" + model.getId() + ")", e);
		}
	}

	/**
	 * 删除指定ID的Socket代理信息
	 * 
	 * @param type
	 *            Socket代理类型(服务端或客户端)
	 * @param id
	 *            Socket代理通配符ID
	 * @throws ESBException
	 *             删除指定ID的socket代理错误
	 */
	public void delete(CategoryType type, String id) throws ESBException {
		// Declared outside the try so the logging and event code after it can read the deleted
		// resource's name.
		ResourceInfo resourceInfo = null;
		try {
			// Only the two socket proxy types are accepted; any other type, null included, is
			// rejected.
			if (type == CategoryType.SOCKETPROXY_CLIENT) {
				resourceInfo = Category.getResourceInfo(CategoryType.SOCKETPROXY_CLIENT, id);
			} else if (type == CategoryType.SOCKETPROXY_SERVER) {
				resourceInfo = Category.getResourceInfo(CategoryType.SOCKETPROXY_SERVER, id);
			} else {
				throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "删除SOCKET代理出错，无效的代理类型");
			}
			if (resourceInfo == null) {
				throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "删除SOCKET代理出错，资源不存在:"
						+ id);
			}
			// The "delete" right is checked only after the resource is known to exist.
			ResourceAuthHelper.auth(type, id, "delete");
			resourceInfo.delete();
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "删除SOCKET代理出错:" + id, e);
		}
		if (type == CategoryType.SOCKETPROXY_CLIENT) {
			ESBLogger.log(OperationType.DELETE, id, resourceInfo.getName(),
					ResourceType.SOCKETPROXY_CLIENT, "删除SOCKET代理客户端，id：" + id + " , name："
							+ resourceInfo.getName());
		} else {
			ESBLogger.log(OperationType.DELETE, id, resourceInfo.getName(),
					ResourceType.SOCKETPROXY_SERVER, "删除SOCKET代理服务端，id：" + id + " , name："
							+ resourceInfo.getName());
		}
		// The event passes the id where create and update pass the model name.
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), id, type,
				true, ESBOPEnum.DELETE);
	}

	/**
	 * 删除指定路径的Socket代理目录
	 * 
	 * @param path
	 *            指定目录路径
	 * @param socketProxyType
	 *            Socket代理的类型(服务端或客户端)
	 * @throws ESBException
	 *             删除指定路径的Socket代理错误
	 */
	public void deleteCategory(String path, CategoryType socketProxyType) throws ESBException {
		// Both the path and the type are required before any lookup.
		if (path == null || socketProxyType == null) {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "删除SOCKET代理目录出错");
		}

		Category rootCategory = null;
		if (socketProxyType == CategoryType.SOCKETPROXY_CLIENT) {
			rootCategory = clientRootCategory;
		} else if (socketProxyType == CategoryType.SOCKETPROXY_SERVER) {
			rootCategory = serverRootCategory;
		} else {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "删除SOCKET代理目录出错，不是正确的SOCKET代理类型");
		}

		// The path is resolved against the root of the chosen tree; a path that resolves to no
		// category fails.
		Category category = rootCategory.getCategory(path);
		if (category == null) {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "删除SOCKET代理目录出错，目录不存在");
		}
		// A path that resolves to the root itself is refused, so a whole tree can never be removed
		// this way.
		if (category == rootCategory) {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "删除SOCKET代理目录出错，根目录不允许删除");
		}

		try {
			recursiveDeleteCategory(category);
		} catch (ESBException e) {
			// A failure anywhere in the recursive delete is wrapped with a single message;
			// categories already removed before the failure stay removed.
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "删除SOCKET代理目录出错", e);
		}

		if (socketProxyType == CategoryType.SOCKETPROXY_CLIENT) {
			ESBLogger.log(OperationType.DELETE, null, null, ResourceType.SOCKETPROXY_CLIENT,
					"删除SOCKET代理客户端目录，path：" + path);
		} else {
			ESBLogger.log(OperationType.DELETE, null, null, ResourceType.SOCKETPROXY_SERVER,
					"删除SOCKET代理服务端目录，path：" + path);
		}
	}

	/**
	 * 递归从底层向上删除category
	 * 
	 * @param category
	 *            指定资源目录信息
	 * @throws ESBException
	 *             递归删除指定资源目录错误
	 */
	private void recursiveDeleteCategory(Category category) throws ESBException {
		Collection<ResourceInfo> entries = category.getResourceInfos().values();
		// Iterates over a copy so that deleteResourceInfo can change the category's resource map
		// while the loop runs.
		ArrayList<ResourceInfo> list = new ArrayList<ResourceInfo>(entries);
		for (ResourceInfo resourceInfo : list) {
			category.deleteResourceInfo(resourceInfo.getId());
		}
		Collection<Category> children = category.getChildren().values();
		// Children are emptied depth first, so for a path a/b the resources of a go first, then b
		// with its resources, then a itself.
		for (Category child : children) {
			recursiveDeleteCategory(child);
		}
		// The category is deleted last, after all its resources and child categories have been
		// removed.
		category.delete();
	}

	/**
	 * 更新Socket代理
	 * 
	 * @param model
	 *            Socket代理信息
	 * @throws ESBException
	 *             更新Socket代理出错
	 */
	@Override
	public void update(SocketProxyModel model) throws ESBException {
		// The public path always checks rights and raises an UPDATE event before the file is
		// rewritten.
		update(model, true);
	}

	/**
	 * 更新代理
	 * 
	 * @param model
	 *            Socket代理信息
	 * @param isAuth
	 *            是否需要鉴权
	 * @throws ESBException
	 *             更新Socket代理出错
	 */
	private void update(SocketProxyModel model, boolean isAuth) throws ESBException {
		ResourceInfo resourceInfo = null;
		// The tree to look in follows the model's class, as in create.
		if (model instanceof SocketServerModel) {
			resourceInfo = Category.getResourceInfo(CategoryType.SOCKETPROXY_SERVER, model.getId());
		} else {
			resourceInfo = Category.getResourceInfo(CategoryType.SOCKETPROXY_CLIENT, model.getId());
		}
		// Only a proxy that already exists can be updated; the file for a new one is written by
		// create.
		if (resourceInfo == null) {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "更新SOCKET代理失败，SOCKET代理不存在:"
					+ model.getName() + "(" + model.getId() + ")");
		}
		// Start and stop call this with isAuth false, so a status change skips both the "add"
		// right check and the UPDATE event.
		if (isAuth) {
			CategoryType type = (model instanceof SocketServerModel) ? CategoryType.SOCKETPROXY_SERVER
					: CategoryType.SOCKETPROXY_CLIENT;
			ResourceAuthHelper.auth(type, model.getId(), "add");
			ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), model
					.getName(), type, true, ESBOPEnum.UPDATE);
		}
		// The same id.xml file that create wrote is written again with the whole model.
		File file = new File(resourceInfo.getResourceDirectory(), model.getId() + ".xml");
		// 保存模型信息
		persistModel(model, file);
	}

	/**
	 * 根据Socket代理通配符ID, 获取Socket代理信息
	 * 
	 * @param id
	 *            Socket代理通配符ID
	 * @return Socket代理类信息
	 * @throws ESBException
	 *             返回SOCKET代理类信息出错
	 */
	@Override
	public SocketProxyModel get(String id, CategoryType socketProxyType) throws ESBException {
		// A null id is rejected before any category lookup.
		if (id == null) {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "查询SOCKET代理失败，id不能为null");
		}

		ResourceInfo resourceInfo = null;
		// The type argument picks the tree, and below it also picks the JAXB class used to read
		// the file.
		if (CategoryType.SOCKETPROXY_CLIENT == socketProxyType) {
			resourceInfo = Category.getResourceInfo(CategoryType.SOCKETPROXY_CLIENT, id);
		} else if (CategoryType.SOCKETPROXY_SERVER == socketProxyType) {
			resourceInfo = Category.getResourceInfo(CategoryType.SOCKETPROXY_SERVER, id);
		} else {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "查询SOCKET代理失败, 无效的SOCKET代理类型");
		}

		// An id with no resource entry in the chosen tree fails here, before the file is read.
		if (resourceInfo == null) {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "查询SOCKET代理失败，id不存在:" + id);
		}
		File file = new File(resourceInfo.getResourceDirectory(), id + ".xml");
		if (socketProxyType == CategoryType.SOCKETPROXY_SERVER) {
			try {
				SocketServerModel model = JAXBUtil.unmarshToObjBinding(
						SocketServerModel.class, file);
				return model;
			} catch (JAXBException e) {
				// A read or parse failure becomes an ESBException carrying only the id.
				throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "查询SOCKET代理失败:" + id);
			}
		} else {
			try {
				SocketClientModel model = JAXBUtil.unmarshToObjBinding(
						SocketClientModel.class, file);
				return model;
			} catch (JAXBException e) {
				throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "查询SOCKET代理失败:" + id);
			}
		}
	}

	/**
	 * 启动Socket代理, 启动后,将更新Socket代理的运行状态
	 * 
	 * @param id
	 *            Socket代理通配符ID
	 * @param socketProxyType
	 *            Socket代理的类型(服务端或客户端)
	 * @throws ESBException
	 *             启动Socket代理错误
	 */
	@Override
	public void start(String id, CategoryType socketProxyType) throws ESBException {
		// The "start" right is checked before the model is loaded or any queue is queried.
		ResourceAuthHelper.auth(socketProxyType, id, "start");
		String name;
		if (socketProxyType == CategoryType.SOCKETPROXY_SERVER) {
			// The name is looked up after the start succeeds, for the operation log and the info
			// log.
			startProxyServer(id);
			name = Category.getResourceInfo(CategoryType.SOCKETPROXY_SERVER, id).getName();
			ESBLogger.log(OperationType.START, id, name, ResourceType.SOCKETPROXY_SERVER,
					"启动SOCKET代理服务端，id：" + id + " , name：" + name);
			logger.info("SOCKET代理服务端已启动, name：" + name);
		} else {
			startProxyClient(id);
			name = Category.getResourceInfo(CategoryType.SOCKETPROXY_CLIENT, id).getName();
			ESBLogger.log(OperationType.START, id, name, ResourceType.SOCKETPROXY_CLIENT,
					"启动SOCKET代理客户端，id：" + id + " , name：" + name);
			logger.info("SOCKET代理客户端已启动, name：" + name);
		}
	}

	/**
	 * 启动Socket代理,将更新本地实例对象
	 * 
	 * @param id
	 *            Socket代理ID
	 * @throws ESBException
	 *             启动Socket代理服务端错误
	 */
	private void startProxyServer(String id) throws ESBException {
		// get throws if the id is unknown or its file cannot be read, so nothing below runs for a
		// missing proxy.
		SocketServerModel model = (SocketServerModel) get(id, CategoryType.SOCKETPROXY_SERVER);
		// An instance already in the map is reused; otherwise a new one is built from the stored
		// model.
		SocketProxyServer server = serverMap.get(id);
		if (server == null) {
			server = new SocketProxyServer(model);
		}
		try {
			// The reply queue is checked before the request queue, and both must exist before the
			// server is started; an IOException from the queue query is wrapped with the server
			// name.
			if (!isQueueExists(model.getReplyQueue())) {
				throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "响应队列不存在："
						+ model.getReplyQueue());
			}
			if (!isQueueExists(model.getRequestQueue())) {
				throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "请求队列不存在："
						+ model.getRequestQueue());
			}
		} catch (IOException e1) {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "启动Socket代理服务端失败:"
					+ model.getName(), e1);
		}
		try {
			// On any failure the server is stopped to undo a partial start, and the error is
			// rethrown with the server name.
			server.start();
		} catch (Exception e) {
			server.stop();
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "启动Socket代理服务端失败:"
					+ model.getName(), e);
		}
		// Only after a successful start is the status set to STARTED, the instance recorded and
		// the model written back without a rights check.
		model.setStatus(OperationStatus.STARTED);
		serverMap.put(id, server);
		update(model, false);
	}

	/**
	 * 启动Socket客户端代理
	 * 
	 * @param id
	 *            Socket代理ID
	 * @throws ESBException
	 *             启动socket代理客户端异常
	 */
	private void startProxyClient(String id) throws ESBException {
		// Same steps as the server start, using the client tree, map and classes.
		SocketClientModel model = (SocketClientModel) get(id, CategoryType.SOCKETPROXY_CLIENT);
		SocketProxyClient client = clientMap.get(id);
		if (client == null) {
			client = new SocketProxyClient(model);
		}
		try {
			// The reply queue is checked first, then the request queue; the client is started only
			// if both exist.
			if (!isQueueExists(model.getReplyQueue())) {
				throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "响应队列不存在："
						+ model.getReplyQueue());
			}
			if (!isQueueExists(model.getRequestQueue())) {
				throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "请求队列不存在："
						+ model.getRequestQueue());
			}
		} catch (IOException e1) {
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "启动Socket代理客户端失败:"
					+ model.getName(), e1);
		}
		try {
			// A client that fails to start is stopped before the error is rethrown.
			client.start();
		} catch (Exception e) {
			client.stop();
			throw new ESBException(ExceptionCode.CONF_SOCKETPROXY, "启动Socket代理客户端失败:"
					+ model.getName(), e);
		}
		// The STARTED status is written to the client's file only after a successful start.
		model.setStatus(OperationStatus.STARTED);
		clientMap.put(id, client);
		update(model, false);
	}

	/**
	 * 停止Socket代理, 并将运行状态改变到部署
	 * 
	 * @param id
	 *            Socket代理通配符ID
	 * @param socketProxyType
	 *            Soket代理类型(服务端或客户端)
	 * @throws ESBException
	 *             停止代理错误
	 */
	public void stop(String id, CategoryType socketProxyType) throws ESBException {
		// A normal stop writes DEPLOYED to the stored model once the running instance is stopped.
		innerStop(id, socketProxyType, false);
	}

	/**
	 * 停止Socket代理, 但不将运行状态设为部署
	 * 
	 * @param id
	 *            Socket代理通配符ID
	 * @param socketProxyType
	 *            Soket代理类型(服务端或客户端)
	 * @throws ESBException
	 *             停止代理错误
	 */
	@Override
	public void stopForce(String id, CategoryType socketProxyType) throws ESBException {
		// A forced stop halts the running instance but leaves the stored status as it was, for
		// example still STARTED.
		innerStop(id, socketProxyType, true);
	}

	private void innerStop(String id, CategoryType socketProxyType, boolean force)
			throws ESBException {
		// The "stop" right is checked before the proxy is looked up.
		ResourceAuthHelper.auth(socketProxyType, id, "stop");
		String name;
		if (socketProxyType == CategoryType.SOCKETPROXY_SERVER) {
			stopProxyServer(id, force);
			name = Category.getResourceInfo(CategoryType.SOCKETPROXY_SERVER, id).getName();
			ESBLogger.log(OperationType.STOP, id, name, ResourceType.SOCKETPROXY_SERVER,
					"停止SOCKET代理服务端，id：" + id + " , name：" + name);
			logger.info("SOCKET代理服务端已停止, name：" + name);
		} else {
			stopProxyClient(id, force);
			name = Category.getResourceInfo(CategoryType.SOCKETPROXY_CLIENT, id).getName();
			ESBLogger.log(OperationType.STOP, id, name, ResourceType.SOCKETPROXY_CLIENT,
					"停止SOCKET代理客户端，id：" + id + " , name：" + name);
			logger.info("SOCKET代理客户端已停止, name：" + name);
		}
	}

	/**
	 * 停止Socket代理,将更新本地实例对象
	 * 
	 * @param id
	 *            Socket代理ID
	 * @throws ESBException
	 *             停止Socket代理服务端异常
	 */
	private void stopProxyServer(String id, boolean force) throws ESBException {
		// The model is loaded first, so an unknown id fails even when nothing is running.
		SocketServerModel model = (SocketServerModel) get(id, CategoryType.SOCKETPROXY_SERVER);
		SocketProxyServer server = serverMap.get(id);
		// If this instance has no running server for the id, nothing is stopped and the stored
		// status is left unchanged.
		if (server != null) {
			server.stop();
			serverMap.remove(id);
			// The status is rewritten only on a normal stop; a forced stop leaves the file as it
			// was.
			if (!force) {
				model.setStatus(OperationStatus.DEPLOYED);
				update(model, false);
			}
		}
	}

	/**
	 * 停止Socket客户端代理
	 * 
	 * @param id
	 *            Socket代理ID
	 * @throws ESBException
	 *             停止Socket代理客户端异常
	 */
	private void stopProxyClient(String id, boolean force) throws ESBException {
		// Same steps as the server stop, using the client tree and map.
		SocketClientModel model = (SocketClientModel) get(id, CategoryType.SOCKETPROXY_CLIENT);
		SocketProxyClient client = clientMap.get(id);
		// A client not in the map is left alone and its file is not touched.
		if (client != null) {
			client.stop();
			clientMap.remove(id);
			if (!force) {
				model.setStatus(OperationStatus.DEPLOYED);
				update(model, false);
			}
		}
	}

	/**
	 * 验证队列是否存在
	 * 
	 * @param queueName
	 *            指定队列名称
	 * @return true,存在,false,不存在
	 * @throws IOException
	 *             通信出错
	 * @throws ESBException
	 *             判断队列是否存在错误
	 */
	private boolean isQueueExists(String queueName) throws IOException, ESBException {
		// The name must not be null. A name without '@' is looked up among the queues known to the
		// default server, local and remote names together.
		if (queueName.indexOf('@') == -1) {
			IAMQQueueManager queueManager = InterfaceManager.getDefault().getAMQServer()
					.getAMQQueueManager();
			Set<String> queueNames = queueManager.getQueueNames(QueueType.Local);
			queueNames.addAll(queueManager.getQueueNames(QueueType.Remote));
			return queueNames.contains(queueName);
		} else {
			// For a name with '@', the text before the first '@' is the queue and the rest is the
			// router, so "Q1@R2" gives queue "Q1" and router "R2".
			String localQueueName = queueName.substring(0, queueName.indexOf('@'));
			String routerName = queueName.substring(queueName.indexOf('@') + 1);
			// The router's server is reached through getRemote with the value 30 * 1000L, that is
			// 30000, and only its local queues are searched.
			IAMQQueueManager queueManager = InterfaceManager.getRemote(routerName, 30 * 1000L)
					.getAMQServer().getAMQQueueManager();
			Set<String> localQueueNames = queueManager.getQueueNames(QueueType.Local);
			return localQueueNames.contains(localQueueName);
		}
	}

	@Override
	public boolean exists(String id, CategoryType socketProxyType) {
		return Category.getResourceInfo(socketProxyType, id) != null;
	}
}
