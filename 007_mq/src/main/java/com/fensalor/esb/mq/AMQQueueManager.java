/*
 * Gives the ESB admin layer one facade over the message server's queue management: listing,
 * paging, searching, creating, editing, starting, stopping and deleting queues, and browsing,
 * sending, clearing and deleting messages. Most operations first get a per-type manager bean with
 * getManagerBean, or a per-queue bean with getManagerQueueBean, through the base service, then act
 * on it. Queue lists pass through filterQueueConfig, which drops names listed in the system queue
 * file and, when a user token is present, queues the user may not query. The system queue list is
 * static and reloaded lazily from the file whenever it changes, so list calls always see the
 * file's latest entries.
 */
package com.fensalor.esb.mq;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.domain.IDomainManager;
import com.fensalor.esb.base.domain.model.NodeState;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.mq.IAMQQueueManager;
import com.fensalor.esb.base.mq.IAMQRouterManager;
import com.fensalor.esb.base.mq.model.QueueInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.usermanager.IUserLoginManager;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.jms.client.admin.ComponentState;
import com.fensalor.jms.client.admin.IMqManager;
import com.fensalor.jms.client.admin.JmsAdminException;
import com.fensalor.jms.client.admin.MessageIdentifier;
import com.fensalor.jms.client.admin.loginer.IMqLoginer;
import com.fensalor.logging.Logger;
import com.fensalor.mq.config.resource.DeadLetterQueueConfig;
import com.fensalor.mq.config.resource.ForwardQueueConfig;
import com.fensalor.mq.config.resource.LocalQueueConfig;
import com.fensalor.mq.config.resource.QueueConfig;
import com.fensalor.mq.config.resource.QueueType;
import com.fensalor.mq.config.resource.RemoteQueueConfig;
import com.fensalor.mq.config.resource.ResourceType;
import com.fensalor.mq.config.resource.TemplateQueueConfig;
import com.fensalor.mq.queue.DeadLetterQueueManagerMBean;
import com.fensalor.mq.queue.DestinationException;
import com.fensalor.mq.queue.ForwardQueueManagerMBean;
import com.fensalor.mq.queue.LocalQueue;
import com.fensalor.mq.queue.LocalQueueManagerMBean;
import com.fensalor.mq.queue.RemoteQueueManagerMBean;
import com.fensalor.mq.queue.SubscriberManagerMBean;
import com.fensalor.mq.queue.TemplateQueueManagerMBean;
import com.fensalor.mq.resource.ManagedDeadLetterQueueMBean;
import com.fensalor.mq.resource.ManagedForwardQueueMBean;
import com.fensalor.mq.resource.ManagedLocalQueueMBean;
import com.fensalor.mq.resource.ManagedQueueMBean;
import com.fensalor.mq.resource.ManagedRemoteQueueMBean;
import com.fensalor.mq.resource.ManagedTemplateQueueMBean;
import com.fensalor.mq.resource.ResourceManagerAdaptorMBean;
import com.fensalor.mq.routing.RoutingManagerMBean;
import com.fensalor.mq.server.MQServer;
import com.fensalor.server.Config;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.management.ObjectName;

public class AMQQueueManager implements IAMQQueueManager {

	/**
	 * Path of the system queue list: the config directory under the server home, file
	 * esb_system_queue.properties, holding ';'-separated queue names.
	 */
	private static final String system_queue_file_name = Config.getFensalorHome() + File.separator + "config"
			+ File.separator + "esb_system_queue.properties";

	/**
	 * Static, so all instances share one list; initSystemQueue refills it in place on reload.
	 */
	private static List<String> systemQueue = new ArrayList<String>();
	/**
	 * Modification time of the system queue file at the last successful read; 0 means never read,
	 * which forces a read on the next list call.
	 */
	private long lastTime = 0;
	private static Logger logger = Logger.getLogger(AMQQueueManager.class.getName());

	/**
	 * Looks up the routing manager bean; any lookup failure becomes an unchecked AMQ exception, so
	 * callers cannot catch it as a checked ESBException.
	 */
	private RoutingManagerMBean getRoutingManagerMBean() {
		RoutingManagerMBean bean = null;
		try {
			bean = ESBBaseService.INSTANCE.getMBeanService(RoutingManagerMBean.OBJECT_NAME,
					RoutingManagerMBean.class);
		} catch (Exception e) {
			throw new ESBRuntimeException(ExceptionCode.AMQ, "Fail to get  RoutingManagerMBean ");
		}
		return bean;
	}

	/**
	 * Reloads the system queue list only on the first call or when the file's timestamp is newer
	 * than the last read. A missing file changes nothing and leaves lastTime as it was, so the
	 * check repeats on every call. On an IOException the failure is logged, the old list stays and
	 * lastTime is not advanced, so the next call tries again.
	 */
	private void initSystemQueue() {

		File file = new File(system_queue_file_name);
		if (lastTime == 0 || lastTime < file.lastModified()) {
			if (file.exists()) {
				try {
					String content = FileUtil.readFileToString(file);
					if (!StringUtil.isNullOrEmpty(content)) {
						// Entries are split on ';' and trimmed of surrounding spaces and
						// newlines. Empty content leaves the old list in place but still records
						// the timestamp.
						String[] array = content.split(";");
						systemQueue.clear();
						for (String name : array) {
							systemQueue.add(name.trim());
						}
					}
					lastTime = file.lastModified();
				} catch (IOException e) {
					logger.warning("读取系统队列文件出错", e);
				}

			}
		}
	}

	/**
	 * Maps a queue type to the JMX manager bean that lists, creates and controls queues of that
	 * type. A null type returns the general resource adaptor, which isQueueExists uses to search
	 * every queue type. Subscriber is accepted here but not by getManagerQueueBean or
	 * getObjectName.
	 */
	protected ResourceManagerAdaptorMBean getManagerBean(QueueType type) {
		if (type == null)
			return ESBBaseService.INSTANCE
					.getMBeanService(ResourceManagerAdaptorMBean.OBJECT_NAME, ResourceManagerAdaptorMBean.class);
		if (type.equals(QueueType.Local)) {
			return (ResourceManagerAdaptorMBean) ESBBaseService.INSTANCE.getMBeanService(
					LocalQueueManagerMBean.OBJECT_NAME, LocalQueueManagerMBean.class);
		} else if (type.equals(QueueType.DeadLetter)) {
			return (ResourceManagerAdaptorMBean) ESBBaseService.INSTANCE.getMBeanService(
					DeadLetterQueueManagerMBean.OBJECT_NAME, DeadLetterQueueManagerMBean.class);
		} else if (type.equals(QueueType.Template)) {
			return (ResourceManagerAdaptorMBean) ESBBaseService.INSTANCE.getMBeanService(
					TemplateQueueManagerMBean.OBJECT_NAME, TemplateQueueManagerMBean.class);
		} else if (type.equals(QueueType.Forward)) {
			return (ResourceManagerAdaptorMBean) ESBBaseService.INSTANCE.getMBeanService(
					ForwardQueueManagerMBean.OBJECT_NAME, ForwardQueueManagerMBean.class);
		} else if (type.equals(QueueType.Remote)) {
			return (ResourceManagerAdaptorMBean) ESBBaseService.INSTANCE.getMBeanService(
					RemoteQueueManagerMBean.OBJECT_NAME, RemoteQueueManagerMBean.class);
		} else if (type.equals(QueueType.Subscriber)) {
			return (ResourceManagerAdaptorMBean) ESBBaseService.INSTANCE.getMBeanService(
					SubscriberManagerMBean.OBJECT_NAME, SubscriberManagerMBean.class);
		} else {
			throw new ESBRuntimeException(ExceptionCode.AMQ, "Unsupported queue type:" + type);
		}
	}

	/**
	 * Returns the bean for one queue, typed by the queue's kind. The type must be non-null, and
	 * Subscriber falls into the unsupported branch.
	 */
	protected ManagedQueueMBean getManagerQueueBean(QueueType type, ObjectName objectName) {
		if (type.equals(QueueType.Local)) {
			return (ManagedQueueMBean) ESBBaseService.INSTANCE.getMBeanService(objectName,
					ManagedLocalQueueMBean.class);
		} else if (type.equals(QueueType.DeadLetter)) {
			return (ManagedQueueMBean) ESBBaseService.INSTANCE.getMBeanService(objectName,
					ManagedDeadLetterQueueMBean.class);
		} else if (type.equals(QueueType.Template)) {
			return (ManagedQueueMBean) ESBBaseService.INSTANCE.getMBeanService(objectName,
					ManagedTemplateQueueMBean.class);
		} else if (type.equals(QueueType.Forward)) {
			return (ManagedQueueMBean) ESBBaseService.INSTANCE.getMBeanService(objectName,
					ManagedForwardQueueMBean.class);
		} else if (type.equals(QueueType.Remote)) {
			return (ManagedQueueMBean) ESBBaseService.INSTANCE.getMBeanService(objectName,
					ManagedRemoteQueueMBean.class);
		} else {
			throw new ESBRuntimeException(ExceptionCode.AMQ, "Unsupported queue type:" + type);
		}
	}

	/**
	 * Casts whatever Config.getService returns; clz only fixes the return type and is not checked
	 * against the object.
	 */
	private <T> T getService(ObjectName objectName, Class<T> clz) {
		return (T) Config.getService(objectName);
	}

	/**
	 * Lists queues of one type as a page after system-name and permission filtering; totalCount is
	 * the filtered size, not the page size.
	 */
	public PagingResult<QueueInfo> getQueueList(QueueType type, int start, int limit) {
		ResourceManagerAdaptorMBean manager = getManagerBean(type);
		List<QueueConfig> queueConfigs = manager.getConfigs();
		List<QueueConfig> filteredConfigs = filterQueueConfig(queueConfigs);
		return getQueueListByConfigs(filteredConfigs, type, start, limit);
	}

	/**
	 * Case-insensitive substring search. For Remote queues all three criteria must match, and an
	 * empty criterion matches anything because contains("") is true: router "r1" matches "prodR1x"
	 * whatever the name and destination. If every criterion is empty it falls back to the
	 * unfiltered list. info must be non-null.
	 */
	public PagingResult<QueueInfo> queryQueueList(QueueType type, int start, int limit, QueueInfo info) {

		ResourceManagerAdaptorMBean manager = getManagerBean(type);
		List<QueueConfig> queueConfigs = manager.getConfigs();
		List<QueueConfig> filteredConfigs = filterQueueConfig(queueConfigs);
		// Removing through this iterator is fine because filterQueueConfig always returns a list
		// it built itself, not the manager's own list.
		Iterator<QueueConfig> iterator = filteredConfigs.iterator();
		if (type.equals(QueueType.Remote)) {
			String queueName = info.getQueueName() == null ? "" : info.getQueueName().trim().toLowerCase();
			String remoteRouter = info.getRemoteRouter() == null ? "" : info.getRemoteRouter().trim().toLowerCase();
			String remoteDest = info.getRemoteDest() == null ? "" : info.getRemoteDest().trim().toLowerCase();
			if (queueName.equals("") && remoteRouter.equals("") && remoteDest.equals("")) {
				return getQueueList(type, start, limit);
			}
			while (iterator.hasNext()) {
				QueueConfig conf = iterator.next();
				RemoteQueueConfig remoteQueueConfig = (RemoteQueueConfig) conf;
				String lowercaseName = remoteQueueConfig.getName().toLowerCase();
				String lowercaseRouter = remoteQueueConfig.getRemoteRouter().toLowerCase();
				String lowercaseDest = remoteQueueConfig.getRemoteDest().toLowerCase();
				if (lowercaseName.contains(queueName) && lowercaseRouter.contains(remoteRouter)
						&& lowercaseDest.contains(remoteDest)) {
				} else {
					iterator.remove();
				}
			}
			return getQueueListByConfigs(filteredConfigs, type, start, limit);
		} else {
			// Unlike the Remote branch, the name here is not trimmed, so surrounding spaces are
			// part of the search text.
			String queueName = info.getQueueName() == null ? "" : info.getQueueName().toLowerCase();
			if (StringUtil.isNullOrEmpty(queueName)) {
				return getQueueList(type, start, limit);
			}
			while (iterator.hasNext()) {
				QueueConfig conf = iterator.next();
				if (conf.getName().toLowerCase().contains(queueName)) {
				} else {
					iterator.remove();
				}
			}
			return getQueueListByConfigs(filteredConfigs, type, start, limit);
		}
	}

	/**
	 * totalCount is the full list size; only indices start to end-1 are turned into QueueInfo.
	 * Example: 23 configs, start 20, limit 10 gives end 23 and three entries; a start of 23 or
	 * more gives an empty page with totalCount 23.
	 */
	private PagingResult<QueueInfo> getQueueListByConfigs(List<QueueConfig> filteredConfigs, QueueType type, int start,
			int limit) {
		PagingResult<QueueInfo> result = new PagingResult<QueueInfo>();
		result.setTotalCount(filteredConfigs.size());
		int end = Math.min(filteredConfigs.size(), start + limit);
		for (int i = start; i < end; i++) {
			QueueConfig config = filteredConfigs.get(i);
			ManagedQueueMBean queueManager = getManagerQueueBean(type, config.getObjectName());
			QueueInfo info = new QueueInfo();
			info.setQueueName(config.getName());
			info.setDescription(config.getDescription());
			info.setDepth(config.getDepth());
			info.setVolume(config.getVolume());
			// Running is true only when the bean's state string equals "Running", ignoring case.
			info.setRunning(getState(queueManager));
			if (QueueType.Local.equals(type) || QueueType.DeadLetter.equals(type) || QueueType.Forward.equals(type)
					|| QueueType.Remote.equals(type)) {
				// A failure to read the message count is swallowed, so the entry still gets listed
				// without that field.
				try {
					info.setMessageCount(queueManager.getMessageCount());
				} catch (Exception e) {
				}
				// Used capacity is the bean's value divided by 1024 and rounded half-up to three
				// decimals: 1000 gives 0.9765625, stored as 0.977.
				double usedVolume = queueManager.getUsedVolume() / 1024.0;
				usedVolume = BigDecimal.valueOf(usedVolume).setScale(3, RoundingMode.HALF_UP).doubleValue();
				info.setUsedCapacity(usedVolume);
			}
			// The cast is safe only because Remote type comes from the remote manager, whose
			// configs are RemoteQueueConfig.
			if (QueueType.Remote.equals(type)) {
				RemoteQueueConfig remoteQueueConfig = (RemoteQueueConfig) config;
				info.setRemoteDest(remoteQueueConfig.getRemoteDest());
				info.setRemoteRouter(remoteQueueConfig.getRemoteRouter());
			}
			result.getResult().add(info);
		}
		return result;
	}

	/**
	 * Same filtering as the list views, returned unpaged.
	 */
	public List<QueueConfig> getQueueConfigs(QueueType type) {
		ResourceManagerAdaptorMBean manager = getManagerBean(type);
		List<QueueConfig> queueConfigs = manager.getConfigs();
		List<QueueConfig> filteredConfigs = filterQueueConfig(queueConfigs);
		return filteredConfigs;
	}

	/**
	 * Builds a map with exactly two keys, Local and Remote, each holding the filtered names of
	 * that type.
	 */
	public Map<QueueType, Set<String>> getNamesOfLocalAndRemoteQueue() throws ESBException {
		Map<QueueType, Set<String>> namesMap = new HashMap<QueueType, Set<String>>();
		Set<String> localNames = getQueueNames(QueueType.Local);
		Set<String> remoteNames = getQueueNames(QueueType.Remote);
		namesMap.put(QueueType.Local, localNames);
		namesMap.put(QueueType.Remote, remoteNames);
		return namesMap;
	}

	/**
	 * 过滤掉系统队列
	 */
	private List<QueueConfig> filterQueueConfig(List<QueueConfig> queueConfigs) {
		// Reload first so the filter sees the file's latest contents.
		initSystemQueue();
		List<QueueConfig> filteredConfigs = new ArrayList<QueueConfig>();
		for (int i = 0; i < queueConfigs.size(); i++) {
			QueueConfig config = queueConfigs.get(i);
			String queueName = config.getName();
			// Exact, case-sensitive match against the trimmed file entries.
			if (!systemQueue.contains(queueName)) {
				filteredConfigs.add(config);
			}
		}
		// 当前用户的権限过滤
		List<QueueConfig> permissionConfigs = queryPermissionFilter(filteredConfigs);
		return permissionConfigs;

	}

	/**
	 * 権限过滤
	 */
	private List<QueueConfig> queryPermissionFilter(List<QueueConfig> queueConfigs) {
		// With no current user token, for example a server-internal call, no permission check is
		// made and every non-system queue is returned.
		if (UserContext.getCurrentUserToken() == null) {
			return queueConfigs;
		}
		List<QueueConfig> ret = new ArrayList<QueueConfig>();
		String op = "query";
		try {
			IUserLoginManager userLoginManager = InterfaceManager.getDefault().getConfigurationServer()
					.getUserLoginManager();
			for (QueueConfig config : queueConfigs) {
				boolean isPermitted = isPermitted(config, op, userLoginManager);
				if (isPermitted) {
					ret.add(config);
				}
			}
			return ret;
		} catch (Exception e) {
			// Any failure while getting the login manager or checking a permission aborts the
			// whole listing rather than skipping one queue.
			throw new ESBRuntimeException(ExceptionCode.RUNTIME, e);
		}

	}

	/**
	 * Builds the permission string "<resource id>:<op>". Only Local queues use the local queue
	 * category; every other type, including DeadLetter and Forward, is checked as a remote queue
	 * resource.
	 */
	private boolean isPermitted(QueueConfig queueConfig, String op, IUserLoginManager userLoginManager)
			throws ESBException {
		String resourceInfo;
		if (QueueType.Local.equals(queueConfig.getQueueType())) {
			resourceInfo = AuthIdTransformer.transformMQResource(queueConfig.getName(), CategoryType.QUEUE_LOCAL);
		} else {
			resourceInfo = AuthIdTransformer.transformMQResource(queueConfig.getName(), CategoryType.QUEUE_REMOTE);
		}
		StringBuffer permissionItem = new StringBuffer();
		permissionItem.append(resourceInfo).append(":").append(op);
		boolean isPermitted = userLoginManager.isPermitted(permissionItem.toString());
		return isPermitted;
	}

	/**
	 * Names come from the filtered configs, so system queues and queues the user may not query are
	 * left out; duplicates collapse in the set.
	 */
	public Set<String> getQueueNames(QueueType type) throws ESBException {
		ResourceManagerAdaptorMBean manager = getManagerBean(type);
		List<QueueConfig> configs = manager.getConfigs();
		List<QueueConfig> filteredConfigs = filterQueueConfig(configs);
		Set<String> namesSet = new HashSet<String>();
		for (QueueConfig config : filteredConfigs) {
			namesSet.add(config.getName());
		}
		return namesSet;
	}

	private boolean getState(ManagedQueueMBean queueManager) {
		return queueManager.getStateString().equalsIgnoreCase("Running");
	}

	/**
	 * Creates the resource and then starts it; if start fails, the queue is already created but
	 * the caller only sees the failure.
	 */
	public void addQueue(QueueType type, QueueConfig config) throws ESBException {
		ResourceManagerAdaptorMBean manager = getManagerBean(type);
		try {
			manager.createResource(config);
			manager.start(config.getObjectName());
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to create queue:" + config.getName(), e);
		}
	}

	/**
	 * Unlike the list methods, this lookup is not filtered, so system queues and unpermitted
	 * queues are returned too.
	 */
	public QueueConfig getQueueConfig(QueueType type, String queueName) {
		ResourceManagerAdaptorMBean manager = getManagerBean(type);
		return (QueueConfig) manager.getConfig(queueName);
	}

	/**
	 * Pushes each attribute to the live queue bean one setter at a time; a failure partway leaves
	 * the earlier setters applied. Remote queues also get their router, destination, binding
	 * linker and destination type.
	 */
	public void editQueue(QueueType type, QueueConfig config) throws ESBException {
		ManagedQueueMBean queueManager = getManagerQueueBean(type, config.getObjectName());
		try {
			queueManager.setCacheSize(config.getCacheSize());
			queueManager.setClustered(config.isClustered());
			queueManager.setDepth(config.getDepth());
			queueManager.setVolume(config.getVolume());
			queueManager.setDescription(config.getDescription());
			queueManager.setMaxMessageSize(config.getMaxMessageSize());
			if (QueueType.Remote.equals(type)) {
				ManagedRemoteQueueMBean remoteQueueMBean = (ManagedRemoteQueueMBean) queueManager;
				RemoteQueueConfig remoteQueueConfig = (RemoteQueueConfig) config;
				remoteQueueMBean.setRemoteRouter(remoteQueueConfig.getRemoteRouter());
				remoteQueueMBean.setRemoteDest(remoteQueueConfig.getRemoteDest());
				remoteQueueMBean.setBindingLinker(remoteQueueConfig.getBindingLinker());
				remoteQueueMBean.setDestType(remoteQueueConfig.getDestType());
			}
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to create queue:" + config.getName(), e);
		}
	}

	/**
	 * The object name is built inside the try, so an unsupported type surfaces as a checked
	 * ESBException here.
	 */
	public void startQueue(QueueType type, String queueName) throws ESBException {
		ResourceManagerAdaptorMBean manager = getManagerBean(type);
		try {
			manager.start(getObjectName(type, queueName));
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to start queue:" + queueName, e);
		}
	}

	public void stopQueue(QueueType type, String queueName) throws ESBException {
		ResourceManagerAdaptorMBean manager = getManagerBean(type);
		try {
			manager.stop(getObjectName(type, queueName));
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to stop queue:" + queueName, e);
		}
	}

	public void restartQueue(QueueType type, String queueName) throws ESBException {
		ResourceManagerAdaptorMBean manager = getManagerBean(type);
		try {
			manager.restart(getObjectName(type, queueName));
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to restart queue:" + queueName, e);
		}
	}

	public void deleteQueue(QueueType type, String queueName) throws ESBException {
		ResourceManagerAdaptorMBean manager = getManagerBean(type);
		try {
			manager.remove(getObjectName(type, queueName));
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to delete queue:" + queueName, e);
		}
	}

	/**
	 * Derives a queue's JMX object name by building a fresh config of the matching type with only
	 * the name set; the same rule yields the name used at creation.
	 */
	private ObjectName getObjectName(QueueType type, String queueName) {
		if (type.equals(QueueType.Local)) {
			return new LocalQueueConfig(queueName).getObjectName();
		} else if (type.equals(QueueType.DeadLetter)) {
			return new DeadLetterQueueConfig(queueName).getObjectName();
		} else if (type.equals(QueueType.Template)) {
			return new TemplateQueueConfig(queueName).getObjectName();
		} else if (type.equals(QueueType.Forward)) {
			return new ForwardQueueConfig(queueName).getObjectName();
		} else if (type.equals(QueueType.Remote)) {
			return new RemoteQueueConfig(queueName).getObjectName();
		} else {
			throw new ESBRuntimeException(ExceptionCode.AMQ, "Unsupported queue type:" + type);
		}
	}

	/**
	 * Forward queues need a login before browsing; for other types the loginer stays null. The
	 * total comes from the queue's bean; if no config with that exact name exists, the total is
	 * set to limit, so a caller asking for 20 sees a total of 20 whatever the real depth, and the
	 * error is logged.
	 */
	public PagingResult<MessageIdentifier> browseQueueMessage(QueueType type, String queueName, int start, int limit)
			throws ESBException {
		IMqLoginer loginer = null;
		PagingResult<MessageIdentifier> pagingResult = new PagingResult<MessageIdentifier>();
		try {
			if (QueueType.Forward.equals(type)) {
				loginer = MQUtil.mqLoginerLogin();
			}
			ResourceManagerAdaptorMBean manager = getManagerBean(type);
			List<QueueConfig> queueConfigs = manager.getConfigs();
			QueueConfig queueConfig = null;
			// Searches the unfiltered configs, so system queues can still be browsed by name.
			for (QueueConfig config : queueConfigs) {
				if (config.getName().equals(queueName)) {
					queueConfig = config;
					break;
				}
			}
			long messageCount = 0;
			if (queueConfig != null) {
				ManagedQueueMBean queueManager = getManagerQueueBean(type, queueConfig.getObjectName());
				messageCount = queueManager.getMessageCount();
			} else {
				messageCount = limit;
				logger.error("获取Queue消息总数出错，Queue名称：" + queueName);
			}
			List<MessageIdentifier> result = MQUtil.browseQueueMessages(loginer, queueName, start, limit);
			pagingResult.setTotalCount(messageCount);
			pagingResult.setResult(result);
			return pagingResult;
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to browse queue:" + queueName, e);
		}
	}

	/**
	 * The type argument is not used; the message goes to the queue by name only.
	 */
	public void sendMessage(QueueType type, String queueName, String text) throws ESBException {
		try {
			MQUtil.sendMessage(queueName, text);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to send message:" + queueName, e);
		}
	}

	public void clearQueueMessage(QueueType type, String queueName) throws ESBException {
		// Resolving the bean is outside the try, so an unsupported type throws the unchecked
		// exception unwrapped.
		ManagedQueueMBean queueManager = getManagerQueueBean(type, getObjectName(type, queueName));
		try {
			queueManager.clearAllMessages();
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to clear queue:" + queueName, e);
		}
	}

	/**
	 * Only the part after the first ':' of messageId is passed on: "a:b:c" removes "b". An id
	 * without a colon throws an index exception, which the JmsAdminException catch does not cover.
	 * Forward queues log in first.
	 */
	public void deleteQueueMessage(QueueType type, String queueName, String messageId) throws ESBException {
		IMqLoginer loginer = null;
		try {
			if (QueueType.Forward.equals(type)) {
				loginer = MQUtil.mqLoginerLogin();
			}
			MQUtil.getMqManager().createQueueManager(queueName, type).removeMessage(messageId.split(":")[1]);
		} catch (JmsAdminException e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to delete message:" + queueName, e);
		}
	}

	/**
	 * Searches queues of every type through the general adaptor; true when at least one object
	 * name matches.
	 */
	public boolean isQueueExists(String queueName) throws ESBException {
		ResourceManagerAdaptorMBean manager = getManagerBean(null);
		ObjectName[] objectNames = manager.getResources(ResourceType.Queue, null, queueName, false);
		if (objectNames != null && objectNames.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * A null admin manager is reported as a checked error instead of failing later with a null
	 * dereference.
	 */
	public Collection<ComponentState> getAllQueueState() throws ESBException {
		IMqManager mqManager = MQUtil.getMqManager();
		if (null == mqManager) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to get all queue state: IMqManager is NULL.");
		}
		try {
			return mqManager.getAllQueueState();
		} catch (JmsAdminException e) {
			throw new ESBException(ExceptionCode.AMQ, e);
		}
	}

	/**
	 * Reads the count straight from the in-process server's local queue, not through a bean; an
	 * unknown name becomes an ESBException without the original cause.
	 */
	public long getLocalQueueMessageCount(String queueName) throws ESBException {
		long msgCount = 0;
		try {
			LocalQueue localQueue = MQServer.getInstance().getLocalQueueManager().getLocalQueue(queueName);
			msgCount = localQueue.getMessageCount();
		} catch (DestinationException e) {
			throw new ESBException(ExceptionCode.BASE_UTIL_MQ, "找不到队列:" + queueName);
		}
		return msgCount;
	}

	/**
	 * For each known router name, browsing "testQueue@<router>" on the local connection makes the
	 * server create the matching forward queue. Per-router failures are ignored so one unreachable
	 * router does not stop the rest. The browsers are not closed one by one; closing the session
	 * in the finally block closes them under JMS rules.
	 */
	@Override
	public void doCreatForwardQueue() throws ESBException {
		IAMQRouterManager routerManager = CommInvoker.getLocalService(IAMQRouterManager.class);
		IDomainManager domainManager = CommInvoker.getLocalService(IDomainManager.class);
		Map<String, NodeState> routerNameMap = domainManager.routerNameMapNodeState();
		Connection conn = MQUtil.createLocalConnection();
		Session session = null;

		try {
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			for (String routerName : routerNameMap.keySet()) {
				String queueName = "testQueue@" + routerName;
				Queue queue = session.createQueue(queueName);
				try {
					// 浏览远程队列以触发传输队列的创建
					session.createBrowser(queue);
				} catch (Exception e) {
				}
			}
		} catch (JMSException e1) {
			throw new ESBException(ExceptionCode.AMQ, "创建传输队列出错", e1);
		} finally {
			// The session is closed before its connection; close errors are only logged so they do
			// not hide an exception from the try.
			if (session != null) {
				try {
					session.close();
				} catch (JMSException e) {
					logger.error("关闭 Queue Session 出错：", e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (JMSException e) {
					logger.error("关闭 Queue Connection 出错：", e);
				}
			}
		}
		
	}

	/**
	 * The queue argument only appears in the error message; every forward queue gets the same
	 * template name from the routing manager. A failed bean lookup is thrown unchecked before the
	 * try.
	 */
	@Override
	public String getTemplateOfForwardQueue(String queue) throws ESBException {
		RoutingManagerMBean routerManager=getRoutingManagerMBean();
		try {
			return routerManager.getForwardQueueTemplateName();
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "获取传输队列的模板队列失败:"+queue);
		}
	}

	/**
	 * Takes the remote queues after system and permission filtering and keeps those whose binding
	 * linker equals linkerName exactly.
	 */
	@Override
	public List<QueueConfig> getRemoteQueuesByLinker(String linkerName) throws ESBException {
		List<QueueConfig> configs=getQueueConfigs(QueueType.Remote);
		List<QueueConfig> filteredConfigs = new ArrayList<QueueConfig>();
		for (QueueConfig config : configs) {
			RemoteQueueConfig remoteQueueConfig=(RemoteQueueConfig)config;
			if (remoteQueueConfig.getBindingLinker().equals(linkerName)) {
				filteredConfigs.add(config);
			}
		}
		return filteredConfigs;
	}

}
