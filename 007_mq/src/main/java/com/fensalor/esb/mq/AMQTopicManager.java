/*
 * Manages publish/subscribe topics through JMX MBeans fetched from ESBBaseService. A lifecycle
 * manager MBean chosen by topic type lists, creates, removes, starts and stops topics. A per-topic
 * managed MBean, found through the object name in the topic's config, changes settings and
 * dispatch targets. Listings drop the names in systemTopics, and the paged list and the name set
 * also keep only topics the logged-in user may query. Subscriber queries read each topic's
 * dispatch targets, and circular-subscription detection walks those targets depth-first from a
 * subscriber back to a given topic; most failures are rethrown as ESBException with the AMQ code.
 */
package com.fensalor.esb.mq;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.mq.IAMQTopicManager;
import com.fensalor.esb.base.mq.model.TopicInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.usermanager.IUserLoginManager;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.mq.config.resource.DispatchTargetConfig;
import com.fensalor.mq.config.resource.ResourceType;
import com.fensalor.mq.config.resource.SubscriberConfig;
import com.fensalor.mq.config.resource.TopicConfig;
import com.fensalor.mq.config.resource.TopicType;
import com.fensalor.mq.topic.ManagedPublisherMBean;
import com.fensalor.mq.topic.ManagedTemporaryPublisherMBean;
import com.fensalor.mq.topic.ManagedTopicMBean;
import com.fensalor.mq.topic.PublisherManagerMBean;
import com.fensalor.mq.topic.TemporaryPublisherManagerMBean;
import com.fensalor.mq.topic.TopicManagerMBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;

public class AMQTopicManager implements IAMQTopicManager {
	
	/**
	 * Names hidden from every topic listing; filled once by the static initializer and only read
	 * afterwards.
	 */
	private static List<String> systemTopics;
	
	static {
		systemTopics = new ArrayList<String>();
		systemTopics.add("ESB.ROUTER.EVENT.TOPIC");
	}
	
	/**
	 * A null type returns the general topic manager, which isTopicExists uses to search without a
	 * type; Publisher and TemporaryPublisher get their own managers cast to TopicManagerMBean. Any
	 * other type throws the unchecked ESBRuntimeException, which escapes unwrapped from callers
	 * that call this outside their try block.
	 */
	private TopicManagerMBean getTopicLifecycleManagerMBean(TopicType type) {
		if(type == null) {
			return ESBBaseService.INSTANCE.getMBeanService(
					TopicManagerMBean.OBJECT_NAME, TopicManagerMBean.class);		
		} else if(type.equals(TopicType.Publisher)){
			return (TopicManagerMBean) ESBBaseService.INSTANCE.getMBeanService(
					PublisherManagerMBean.OBJECT_NAME, PublisherManagerMBean.class);					
		} else if(type.equals(TopicType.TemporaryPublisher)){
			return (TopicManagerMBean) ESBBaseService.INSTANCE.getMBeanService(
					TemporaryPublisherManagerMBean.OBJECT_NAME, TemporaryPublisherManagerMBean.class);					
		}
		throw new ESBRuntimeException(ExceptionCode.AMQ, "Unsupported topic type:" + type);
	}
	
	/**
	 * Resolves the managed MBean by the config's own object name; the topic type only picks the
	 * MBean interface passed to the lookup.
	 */
	private ManagedTopicMBean getTopicManagerMBean(TopicConfig config) {
		if(config.getTopicType().equals(TopicType.Publisher)){
			return (ManagedTopicMBean) ESBBaseService.INSTANCE.getMBeanService(
					config.getObjectName(), ManagedPublisherMBean.class);					
		} else if(config.getTopicType().equals(TopicType.TemporaryPublisher)){
			return (ManagedTopicMBean) ESBBaseService.INSTANCE.getMBeanService(
					config.getObjectName(), ManagedTemporaryPublisherMBean.class);					
		}
		throw new ESBRuntimeException(ExceptionCode.AMQ, "Unsupported topic type:" + config.getTopicType());
	}
	
	/**
	 * Two steps: read the config by name from the type's lifecycle manager, then resolve its
	 * managed MBean. Any failure in those steps, including the unsupported-type exception of the
	 * inner lookup, becomes an ESBException.
	 */
	private ManagedTopicMBean getTopicManagerMBean(TopicType type, String name) throws ESBException {
		TopicManagerMBean lifecycleMBean = getTopicLifecycleManagerMBean(type);
		try {
			TopicConfig config = lifecycleMBean.getConfig(name);
			return getTopicManagerMBean(config);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to get ManangerMBean: " + name, e);
		}
	}
	
	/**
	 * Returns every config of the type except system topics; unlike the paged variant and
	 * getTopicNames, it applies no permission check.
	 */
	public List<TopicConfig> getTopicList(TopicType type) throws ESBException {
		TopicManagerMBean managerMBean = getTopicLifecycleManagerMBean(type);
		List<TopicConfig> filterTopicConfig = new ArrayList<TopicConfig>();
		try {
			List<TopicConfig> configs = managerMBean.getConfigs(false);
			for (TopicConfig config : configs) {
				if(!systemTopics.contains(config.getName())){
					filterTopicConfig.add(config);
				}
			}
			return filterTopicConfig;
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to get topic infos:", e);
		}
	}
	/**
	 * The total count is taken after filtering, then only the slice from start up to min(size,
	 * start+limit) is built. Example: 25 visible topics, start 20, limit 10 gives end 25 and five
	 * entries; start 30 gives an empty page that still reports 25.
	 */
	public PagingResult<TopicInfo> getTopicList(TopicType type, int start, int limit) throws ESBException {
		TopicManagerMBean managerMBean = getTopicLifecycleManagerMBean(type);
		PagingResult<TopicInfo> pagingResult = new PagingResult<TopicInfo>();
		try {
			List<TopicConfig> configs = managerMBean.getConfigs(false);
			List<TopicConfig> filteredConfigs = filterConfigs(configs);
			pagingResult.setTotalCount(filteredConfigs.size());
			TopicInfo info = null;
			int end = Math.min(filteredConfigs.size(), start+limit);
			for(int i = start ;i < end; i++) {
				TopicConfig config = filteredConfigs.get(i);
				ManagedTopicMBean topicManager = getTopicManagerMBean(config);
				info = new TopicInfo();
				info.setTopicName(config.getName());
				info.setDescription(config.getDescription());
				info.setDepth(config.getDepth());
				info.setVolume(config.getVolume());
				// Divides the used volume by 1024 and rounds to three decimals half-up, so 1500
				// gives 1.46484375, then 1.465.
				double usedVolume = topicManager.getUsedVolume() / (1024.0);
				usedVolume = BigDecimal.valueOf(usedVolume).setScale(3, RoundingMode.HALF_UP).doubleValue();
				info.setUsedCapacity(usedVolume);
				info.setMessageCount(topicManager.getMessageCount());
				// Counts as running only when the state string equals "Running", ignoring case.
				info.setRunning(getState(topicManager));
				pagingResult.getResult().add(info);
			}
			return pagingResult;
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to get topic infos:", e);
		}
	}
	
	/**
	 * Fetches the login manager once and checks the "query" permission for each topic. Any
	 * exception, from the lookup or from a single check, aborts the whole filter with an
	 * ESBRuntimeException instead of skipping that topic.
	 */
	private List<TopicConfig> queryPermissionFilter(List<TopicConfig> topicConfigs) {
		List<TopicConfig> ret = new ArrayList<TopicConfig>();
		String op = "query";
		try {
			IUserLoginManager userLoginManager = InterfaceManager.getDefault().getConfigurationServer().getUserLoginManager();
			for (TopicConfig config : topicConfigs) {
				boolean isPermitted = isPermitted(config, op, userLoginManager);
				if (isPermitted) {
					ret.add(config);
				}
			}
		} catch (Exception e) {
			throw new ESBRuntimeException(ExceptionCode.RUNTIME, e);
		}
		return ret;
	}

	/**
	 * The permission string is the transformed topic resource id, a colon, then the operation,
	 * e.g. the resource id followed by ":query".
	 */
	private boolean isPermitted(TopicConfig topicConfig, String op, IUserLoginManager userLoginManager) throws ESBException {
		String resourceInfo = AuthIdTransformer.transformMQResource(topicConfig.getName(), CategoryType.TOPIC);
		StringBuffer permissionItem = new StringBuffer();
		permissionItem.append(resourceInfo).append(":").append(op);
		boolean isPermitted = userLoginManager.isPermitted(permissionItem.toString());
		return isPermitted;
	}
	
	/**
	 * System topics are removed first, so they never reach the permission check.
	 */
	private List<TopicConfig> filterConfigs(List<TopicConfig> configs) {
		List<TopicConfig> filteredConfigs = new ArrayList<TopicConfig>();
		for (TopicConfig config : configs) {
			if(systemTopics.contains(config.getName())){
				continue;
			}else{
				filteredConfigs.add(config);
			}
		}
		/*
		 * 数据权限过滤
		 */
		List<TopicConfig> permissionConfigs = queryPermissionFilter(filteredConfigs);
		
		return permissionConfigs;
	}
	/**
	 * The set drops duplicate names. getTopicsBySubscriber uses it, so that search sees only
	 * Publisher topics the user may query.
	 */
	public Set<String> getTopicNames(TopicType type) throws ESBException{
		TopicManagerMBean managerMBean = getTopicLifecycleManagerMBean(type);
		List<TopicConfig> configs = managerMBean.getConfigs(false);
		List<TopicConfig> filteredConfigs = filterConfigs(configs);
		Set<String> namesSet = new HashSet<String>();
		for (TopicConfig config : filteredConfigs) {
			namesSet.add(config.getName());
		}
		return namesSet;
	}
	/**
	 * Here the manager lookup sits inside the try, so an unsupported type is also rethrown as
	 * ESBException.
	 */
	public TopicConfig getTopicConfig(TopicType type, String topicName) throws ESBException {
		try {
			TopicManagerMBean managerMBean = getTopicLifecycleManagerMBean(type);
			return managerMBean.getConfig(topicName);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to get topic info,topicName: " + topicName, e);
		}
	}
	
	/**
	 * The resource must be created before it can be started; the config's own topic type picks
	 * which manager does both.
	 */
	public void addTopic(TopicConfig config) throws ESBException {
		TopicManagerMBean managerMBean = getTopicLifecycleManagerMBean(config.getTopicType());
		try {
			managerMBean.createResource(config);
			managerMBean.startResource(config);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to add topic,topicName: " + config.getName(), e);
		}
	}
	
	/**
	 * Pushes the new settings to the live topic MBean, then makes its dispatch targets match the
	 * config's subscriber list.
	 */
	public void editTopic(TopicConfig config) throws ESBException {
		ManagedTopicMBean managerMBean = getTopicManagerMBean(config);
		try {
			managerMBean.setCacheSize(config.getCacheSize());
			managerMBean.setDepth(config.getDepth());
			managerMBean.setDescription(config.getDescription());
			managerMBean.setVolume(config.getVolume());
			managerMBean.setMaxMessageSize(config.getMaxMessageSize());
			// Every existing target is removed first so that subscribers dropped from the config
			// disappear. If an exception occurs partway, the removals and additions already done
			// stay in effect.
			List<DispatchTargetConfig> dispatchTargetConfigs = managerMBean.getDispatchTargets();
			for (DispatchTargetConfig dispatchTargetConfig : dispatchTargetConfigs) {
				managerMBean.removeDispatchTarget(dispatchTargetConfig.getTargetName());
			}
			for (SubscriberConfig subscriberConfig : config.getSubsConfig().getSubscribers()) {
				managerMBean.addDispatchTarget(subscriberConfig.getSubName(), subscriberConfig.getType());
			}
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to edit topic,topicName:" + config.getName(), e);
		}
	}
	
	/**
	 * Removal goes through the type's lifecycle manager by resource kind and name, not through the
	 * topic's own MBean.
	 */
	public void deleteTopic(TopicType type, String name) throws ESBException {
		TopicManagerMBean managerMBean = getTopicLifecycleManagerMBean(type);
		try {
			managerMBean.removeResource(ResourceType.Topic, name);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to delete topic,topicName:" + name, e);
		}
	}
	
	/**
	 * The object name lookup runs outside the try, so its failures escape unwrapped; stopTopic and
	 * restartTopic follow the same pattern.
	 */
	public void startTopic(TopicType type, String name) throws ESBException {
		TopicManagerMBean managerMBean = getTopicLifecycleManagerMBean(type);
		ObjectName objectName = managerMBean.getTopic(name);
		try {
			managerMBean.start(objectName);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to start topic,topicName:" + name, e);
		}
	}
	
	public void stopTopic(TopicType type, String name) throws ESBException {
		TopicManagerMBean managerMBean = getTopicLifecycleManagerMBean(type);
		ObjectName objectName = managerMBean.getTopic(name);
		try {
			managerMBean.stop(objectName);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to stop topic,topicName:" + name, e);
		}
	}
	
	public void restartTopic(TopicType type, String name) throws ESBException {
		TopicManagerMBean managerMBean = getTopicLifecycleManagerMBean(type);
		ObjectName objectName = managerMBean.getTopic(name);
		try {
			managerMBean.restart(objectName);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to restart topic,topicName:" + name, e);
		}
	}
	
	/**
	 * Searches across all topic types by name; a null or empty result means false, and any
	 * non-empty array means true.
	 */
	public boolean isTopicExists(String name) throws ESBException {
		TopicManagerMBean managerMBean = getTopicLifecycleManagerMBean(null);
		try {
			ObjectName[] objectNames = managerMBean.getResources(ResourceType.Topic, null, name, false);
			//存在返回为true，不存在应该返回false
			return (objectNames==null||objectNames.length<=0)?false:true;	
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to check is topic exists: " + name, e);
		}
	}
	//消息发送
	public void sendMessage(String name, String text) throws ESBException {
		// Creates a topic manager for the name on every call and puts the text as one message.
		try {
			MQUtil.getMqManager().createTopicManager(name).putMessage(text);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to send message:" + name, e);
		}
	}
	
	/**
	 * 根据发布者查询订阅者信息
	 * @param name
	 * @return
	 * @throws ESBException 
	 */
	public List<DispatchTargetConfig> querySubscribers(TopicType type,
			String name) throws ESBException {
		// The topic is resolved through its config each call, so a name unknown to that type's
		// manager ends in an ESBException.
		ManagedTopicMBean managerMBean = getTopicManagerMBean(type, name);
		try {
			return managerMBean.getDispatchTargets();
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to get subScribers :" + name, e);
		}
	}

	/**
	 * 发布者新增订阅者
	 * @param name
	 * @param subscriberConfigs
	 * @throws ESBException 
	 */
	public void addSubscribers(TopicType type,
			String name, List<SubscriberConfig> subscriberConfigs) throws ESBException {
		// Adds targets in list order; the first failure stops the loop, and targets added before
		// it remain.
		try {
			ManagedTopicMBean managerMBean = getTopicManagerMBean(type, name);
			for (SubscriberConfig subscriber : subscriberConfigs) {
				managerMBean.addDispatchTarget(subscriber.getSubName(), subscriber.getType());
			}
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to add  Subscribers: " + name, e);
		}
	}
	/**
	 * 删除订阅者
	 * @param topicName
	 * @param subscribeName
	 * @throws ESBException 
	 */
	public void deleteSubscriber(TopicType type,
			String topicName, String subscribeName) throws ESBException {
		try {
			ManagedTopicMBean managerMBean = getTopicManagerMBean(type, topicName);
			managerMBean.removeDispatchTarget(subscribeName);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Failed to delete  Subscribers: " + topicName, e);
		}
	}
	
	/**
	 * Used only for the running flag of the paged topic list.
	 */
	private boolean getState(ManagedTopicMBean topicManager) {
		return topicManager.getStateString().equalsIgnoreCase("Running");
	}
	
	/**
	 * 根据订阅者查询发布的主题
	 * @param name
	 * @throws ESBException 
	 */
	public Set<String> getTopicsBySubscriber(String name) throws ESBException{
		// A null or empty name returns an empty set without calling any MBean. Otherwise each
		// visible Publisher topic costs one dispatch-target lookup, and the inner break adds a
		// topic at most once.
		Set<String> topicSet = new HashSet<String>();
		if(StringUtil.isNullOrEmpty(name)){
			return topicSet;
		}
		try{
			//发布者查询
			Set<String> topicNames = getTopicNames(TopicType.Publisher);
			for(String topicName : topicNames){
				List<DispatchTargetConfig> dispatchTargetConfigs = querySubscribers(TopicType.Publisher, topicName);
				for(DispatchTargetConfig dispatchTargetConfig : dispatchTargetConfigs){
					if(dispatchTargetConfig.getTargetName().equals(name)){
						topicSet.add(topicName);
						break;
					}
				}
			}
			return topicSet;
		}catch(Exception e){
			throw new ESBException(ExceptionCode.AMQ, "根据订阅者查询主题失败，订阅者为：" + name, e);
		}
	}
	
	/**
	 * 根据订阅者查询订阅循环
	 * @param subscriber
	 * @return
	 * @throws ESBException 
	 */
	public List<String> circulatingSubscription(String topicName, String subscriber) throws ESBException {
		// Any failure to resolve the subscriber as a Publisher topic surfaces here as an
		// ESBException before the search starts.
		querySubscribers(TopicType.Publisher, subscriber);

		List<String> circuPath = new ArrayList<String>();
		// The recursion fills the path in reverse. Example: topic T, subscriber A, where A
		// dispatches to topic B and B dispatches to T. The recursion yields [T, B], then the two
		// adds below give [T, B, A, T]; read backwards, that is T to A to B to T.
		boolean hascirculating = findcirRecursively(topicName, circuPath,
				subscriber);
		new StringBuilder();
		if (hascirculating) {
			circuPath.add(subscriber);
			circuPath.add(topicName);
		}
		return circuPath;
	}

	/**
	 * Starts each search with a fresh visited set.
	 */
	private boolean findcirRecursively(String topicName,	List<String> path, String subscriber) throws ESBException {
		return findcirRecursively(topicName, path, subscriber, new HashSet<String>());
	}

	/**
	 * The visited set stops loops that never reach topicName; a subscriber seen before returns
	 * false at once. Only non-"Queue" targets are followed. Each one is looked up as a Publisher
	 * topic, so a failed lookup aborts the whole search with an ESBException.
	 */
	private boolean findcirRecursively(String topicName, List<String> path, String subscriber, Set<String> visited) throws ESBException {
		if (!visited.add(subscriber))
			return false;
		List<DispatchTargetConfig> dispatchTargetConfigs = querySubscribers(
				TopicType.Publisher, subscriber);
		for (DispatchTargetConfig config : dispatchTargetConfigs) {
			if (config.getType().equals("Queue"))
				continue;
			// A direct target equal to topicName closes the cycle; that name becomes the first
			// path entry.
			if (config.getTargetName().equals(topicName)) {
				path.add(config.getTargetName());
				return true;
			}
			// On the way back out of a successful recursion, each level appends its own target.
			// The path therefore grows from the closing topic back toward the starting subscriber.
			if (findcirRecursively(topicName, path, config.getTargetName(), visited)) {
				path.add(config.getTargetName());
				return true;
			}
		}
		return false;
	}
}
