/*
 * Builds and holds the event channels described in eda.xml. The single instance is created lazily
 * under a lock, and its constructor reads each channel entry. getChannelFromDO turns each entry
 * into an EventChannel with JMS settings, filters, subscribers with their processors and match
 * strategies, creating the classes by reflection from their names. Channels are kept by name and
 * looked up by name or as the default, while start and stop pass through to every channel's
 * listener. If the config is missing or lists no channel, the map stays null: lookups return null
 * and start and stop do nothing.
 */
package com.fensalor.esb.base.eda.channel;

import com.fensalor.esb.base.eda.EDASDOHelper;
import com.fensalor.esb.base.eda.channel.filter.EventFilter;
import com.fensalor.esb.base.eda.channel.impl.EventChannel;
import com.fensalor.esb.base.eda.channel.matcher.MatchStrategy;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSConfigInfo;
import com.fensalor.esb.base.eda.channel.subscriber.IEventSubscriber;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.EDACategory;
import com.fensalor.esb.base.eda.processor.IEventProcessor;
import com.fensalor.esb.base.util.lang.StringUtil;

import commonj.sdo.DataObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventChannelManager {
	
	private static EventChannelManager INSTANCE;
	
	/**
	 * Keyed by channel name; two entries with the same name leave only the later one.
	 */
	private Map<String,IEventChannel> channels;
	
	private EventChannelManager() throws EDAException{
		initialize();
	}
	
	/**
	 * The constructor throws on a bad channel entry, so a failed call leaves INSTANCE null and the
	 * next call loads the whole configuration again.
	 */
	public synchronized static EventChannelManager getInstance() throws EDAException{
		if(INSTANCE==null){
			INSTANCE=new EventChannelManager();
		}
		return INSTANCE;
	}
	
	
	@SuppressWarnings({"rawtypes" })
	private void initialize() throws EDAException{
		IEventChannel channel=null;
		DataObject rootDO=EDASDOHelper.getConfigRootObject();
		List channelList=null;
		if(rootDO!=null){
		channelList=rootDO.getList("channel");
			if(channelList!=null&&channelList.size()>0){
				this.channels=new HashMap<String,IEventChannel>();
				for(Object o:channelList){
					channel=getChannelFromDO((DataObject)o);
					if(channel!=null)
						this.channels.put(channel.getName(), channel);
				}
			}
		}
	}
	
	/**
	 * 返回定义的默认事件渠道
	 * 
	 * @return
	 */
	public IEventChannel getDefaultEventChannel() {
		// Scans values in HashMap order, so if several channels are flagged default, which one is
		// returned is not fixed.
		IEventChannel channel=null;
		if(channels!=null){
			for(Map.Entry<String,IEventChannel> entry:channels.entrySet()){
				channel=entry.getValue();
				if(channel!=null&&channel.isDefault()){
					return channel;
				}
			}
		}
		return null;
	}
	
	/**
	 * 返回ESB定义的事件渠道（由指定名称）
	 * 
	 * @return
	 */
	public IEventChannel getEventChannel(String name) {
		IEventChannel channel=null;
		if(StringUtil.isNullOrEmpty(name)){
			return null;
		}
		if(channels!=null){
			// Matches on the channel's own name, which is also the map key set in initialize.
			for(Map.Entry<String,IEventChannel> entry:channels.entrySet()){
				channel=entry.getValue();
				if(channel!=null&&name.equals(channel.getName())){
					return channel;
				}
			}
		}
		return null;
	}
	
	/**
	 * 启动渠道监听
	 */
	public void start(){
		// Calls startListener on each channel in map order.
		if(channels!=null){
			for(Map.Entry<String,IEventChannel> entry:channels.entrySet()){
				entry.getValue().startListener();
			}
		}
	}
	
	/**
	 * 停止渠道监听
	 */
	public void stop(){
		if(channels!=null){
			for(Map.Entry<String,IEventChannel> entry:channels.entrySet()){
				entry.getValue().stopListener();
			}
		}
	}
	
	/**
	 * 从配置文件中动态加载配置
	 * 
	 * @param channelDO
	 * @return
	 * @throws EDAException
	 */
	@SuppressWarnings({"rawtypes", "unchecked" })
	private IEventChannel getChannelFromDO(DataObject channelDO) throws EDAException {
		IEventChannel channel=null;
		
		// The mode decides the channel type below: CONVENTION, JMS_QUEUE or JMS_TOPIC. Any other
		// value, including a missing one, throws.
		String channelMode=channelDO.getString("mode");
		String channelName=channelDO.getString("name");
		boolean channelDefault=channelDO.getBoolean("default");
		
		DataObject jmsConfigDO=channelDO.getDataObject("jms-config");
		JMSConfigInfo jmsConfigInfo=new JMSConfigInfo();
		// Without a jms-config element the JMS info only flags that default settings apply. It is
		// built for every mode but handed only to JMS-mode channels.
		if(jmsConfigDO==null){
			jmsConfigInfo.setUseDefaultConfig(true);
		}else{
			jmsConfigInfo.setContextFactory(jmsConfigDO.getString("context-factory"));
			jmsConfigInfo.setContextFactoryJNDIName(jmsConfigDO.getString("context-factory-jndi-name"));
			jmsConfigInfo.setProviderURL(jmsConfigDO.getString("provider-url"));
			jmsConfigInfo.setSecurityCredentials(jmsConfigDO.getString("security-credentials"));
			jmsConfigInfo.setSecurityPrincipal(jmsConfigDO.getString("security-principal"));
			jmsConfigInfo.setSendQueueName(jmsConfigDO.getString("send-queue-name"));
			jmsConfigInfo.setSendTopicName(jmsConfigDO.getString("send-topic-name"));
			jmsConfigInfo.setSendReplyQueueName(jmsConfigDO.getString("send-reply-queue-name"));
			jmsConfigInfo.setListenQueueName(jmsConfigDO.getString("listen-queue-name"));
			jmsConfigInfo.setListenTopicName(jmsConfigDO.getString("listen-topic-name"));
			jmsConfigInfo.setQueueListener(jmsConfigDO.getBoolean("queue-listener"));
			jmsConfigInfo.setTopicListener(jmsConfigDO.getBoolean("topic-listener"));
			jmsConfigInfo.setTopicClientId(jmsConfigDO.getString("topic-client-id"));
		}
		
		if (IEventChannel.CHANNEL_MODE_CONVENTION.equals(channelMode)) {
				channel=new EventChannel(channelName,channelMode,channelDefault);
		} else if (IEventChannel.CHANNEL_MODE_JMS_QUEUE.equals(channelMode)||
				IEventChannel.CHANNEL_MODE_JMS_TOPIC.equals(channelMode)) {
			channel=new EventChannel(channelName,channelMode,channelDefault,jmsConfigInfo);
		} else {
			throw new EDAException("No Such Mode Event Channel: " + channelMode);
		}
		//add filter
		DataObject filtersDO=channelDO.getDataObject("filters");
		// Each filter-class must name an EventFilter class with an accessible no-argument
		// constructor. Any failure in loading, creating or adding it is wrapped in EDAException.
		if(filtersDO!=null){
			List filters=filtersDO.getList("filter");
			String filterClassName=null;
			for(Object filter:filters){
				filterClassName=((DataObject)filter).getString("filter-class");
				try {
					channel.addFilter((EventFilter)Class.forName(filterClassName).newInstance());
				} catch (Exception e) {
					throw new EDAException("Add Filter to Event Channel unsuccessful",e);
				}
			}
		}
		//add subscriber
		DataObject eventSubscribersDO=channelDO.getDataObject("event-subscribers");
		if(eventSubscribersDO!=null){
			List eventSubscribersList=eventSubscribersDO.getList("event-subscriber");
			DataObject categoriesDo=null;
			DataObject processorDo=null;
			List categoriesList=null;
			String main=null;
			String second=null;
			String third=null;
			String phase=null;
			String result=null;
			String processorName=null;
			for(Object es:eventSubscribersList){
				// A fresh set per subscriber entry, so categories never carry over from one
				// subscriber to the next, even though the other working variables are reused
				// across iterations.
				Set<EDACategory> categories=new HashSet<EDACategory>(0);
				IEventSubscriber subscriber=null;
				categoriesDo = ((DataObject)es).getDataObject("categories");
				// An entry without categories creates no subscriber, and its processor is then
				// ignored by the check below.
				if(categoriesDo!=null){
					categoriesList=categoriesDo.getList("category");
					for(Object ca:categoriesList){
						main=((DataObject)ca).getString("main");
						second=((DataObject)ca).getString("second");
						third=((DataObject)ca).getString("third");
						phase=((DataObject)ca).getString("phase");
						result=((DataObject)ca).getString("result");
						// Each category is built from the five strings as given; missing ones stay
						// null.
						EDACategory category=new EDACategory(main,second,third,phase,result);
						categories.add(category);
					}
					subscriber=channel.subscribe(categories);
				}
				
				processorDo=((DataObject)es).getDataObject("processor");
				if(subscriber!=null&&processorDo!=null){
					processorName=processorDo.getString("processor-class");
					try {
						// Instantiated the same way as filters, and any failure is wrapped in
						// EDAException.
						IEventProcessor<? extends CommonEvent> processor=(IEventProcessor)Class.forName(processorName).newInstance();
						subscriber.setEventProcessor(processor);
					} catch (Exception e) {
						throw new EDAException("Set Processor to Event Subscriber unsuccessful",e);
					}
				}
			}
		}
		//add match strategy
		DataObject matchStrategyDO=channelDO.getDataObject("match-strategy");
		if(matchStrategyDO!=null){
			String synStrategyClass=matchStrategyDO.getString("syn");
			String asynStrategyClass=matchStrategyDO.getString("asyn");
			// A blank value or "default" in any letter case keeps the channel's own strategy. For
			// example, syn="DEFAULT" skips this block, while a class name is loaded and cast to
			// MatchStrategy.
			if(!StringUtil.isNullOrEmpty(synStrategyClass)&&!"default".equalsIgnoreCase(synStrategyClass)){
				try {
					channel.setSynMatchStrategy((MatchStrategy)Class.forName(synStrategyClass).newInstance());
				} catch (Exception e) {
					throw new EDAException("Can't set Syn Match Strategy",e);
				}
			}
			if(!StringUtil.isNullOrEmpty(asynStrategyClass)&&!"default".equalsIgnoreCase(asynStrategyClass)){
				try {
					channel.setAsynMatchStrategy((MatchStrategy)Class.forName(asynStrategyClass).newInstance());
				} catch (Exception e) {
					throw new EDAException("Can't set Asyn Match Strategy",e);
				}
			}
		}
		// Never null here: each mode either built a channel or threw above.
		return channel;
	}
	
}
