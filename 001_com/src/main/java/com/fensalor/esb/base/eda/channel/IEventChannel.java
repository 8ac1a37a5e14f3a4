package com.fensalor.esb.base.eda.channel;

import com.fensalor.esb.base.eda.channel.filter.EventFilter;
import com.fensalor.esb.base.eda.channel.matcher.MatchStrategy;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSConfigInfo;
import com.fensalor.esb.base.eda.channel.subscriber.IEventSubscriber;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.EDACategory;
import com.fensalor.esb.base.eda.model.ReplyEvent;

import java.util.Set;

/**
 * 事件渠道
 */
public interface IEventChannel {

	/**
	 * These values are compared exactly against the channel's "mode" attribute in eda.xml; any
	 * other value is rejected when the channel is loaded.
	 */
	String CHANNEL_MODE_CONVENTION="CONVENTION";
	
	String CHANNEL_MODE_JMS_QUEUE="JMS_QUEUE";
	
	String CHANNEL_MODE_JMS_TOPIC="JMS_TOPIC";
	
	/**
	 * 异步发送消息
	 * 
	 * @param event
	 * @throws EDAException 
	 */
	void asynSent(CommonEvent event) throws EDAException;
	
	/**
	 * 同步发送消息
	 * 
	 * @param event
	 * @return
	 * @throws EDAException 
	 */
	ReplyEvent synSent(CommonEvent event) throws EDAException;
	
	/**
	 * 订阅消息
	 * 
	 * @param categories
	 * @return
	 */
	IEventSubscriber subscribe(EDACategory... categories);
	
	/**
	 * 订阅消息,自定义（可以指定订阅某些代码段，某些类型）
	 * 
	 * @param categories Category集合
	 * @return
	 */
	IEventSubscriber subscribe(Set<EDACategory> categories);
	
	/**
	 * 取消订阅
	 * 
	 * @param subscriber
	 * @return
	 */
	boolean unsubscribe(IEventSubscriber subscriber);
	
	/**
	 * 添加消息过滤器
	 * 
	 * @param filters
	 * @throws EDAException 
	 */
	void addFilter(EventFilter<? extends CommonEvent>... filters) throws EDAException;
	
	/**
	 * 取得订阅该渠道的所有订阅者
	 * 
	 * @return
	 */
	Set<IEventSubscriber> getAllSubscribers();
	
	/**
	 * 清除所有的订阅者
	 */
	void clearAllSubscribers();
	
	/**
	 * 获取渠道名称
	 * 
	 * @return
	 */
	String getName();
	
	/**
	 * 获取渠道模式
	 * 
	 * @return
	 */
	String getMode();
	
	/**
	 * EventChannelManager returns the first default channel it finds, so marking several channels
	 * as default makes the choice unpredictable.
	 */
	boolean isDefault();
	
	JMSConfigInfo getJMSConfigInfo();
	
	/**
	 * 设置同步处理策略
	 * 
	 * @param matchStrategy
	 */
	void setSynMatchStrategy(MatchStrategy matchStrategy);
	
	/**
	 * 设置异步处理策略
	 * 
	 * @param matchStrategy
	 */
	void setAsynMatchStrategy(MatchStrategy matchStrategy);
	
	/**
	 * EventChannelManager.start and stop call these on every configured channel.
	 */
	void startListener();
	
	void stopListener();
}
