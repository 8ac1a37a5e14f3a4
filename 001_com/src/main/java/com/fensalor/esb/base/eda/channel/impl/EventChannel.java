/*
 * Is the handle for a named channel: subscription calls go to the EventDispatchCenter for that
 * name, while sends first pass the channel's filter chain and then go to a sender chosen by mode.
 * A filtered synchronous send returns a reply saying so instead of reaching a sender; a filtered
 * asynchronous send is only logged. For the JMS_QUEUE and JMS_TOPIC modes the channel can also
 * start and stop a listener built from its JMS settings.
 */
package com.fensalor.esb.base.eda.channel.impl;

import com.fensalor.esb.base.eda.channel.IEventChannel;
import com.fensalor.esb.base.eda.channel.dispatchcenter.EventDispatchCenter;
import com.fensalor.esb.base.eda.channel.filter.EventFilter;
import com.fensalor.esb.base.eda.channel.filter.EventFilterChain;
import com.fensalor.esb.base.eda.channel.matcher.MatchStrategy;
import com.fensalor.esb.base.eda.channel.sender.EventSenderFactory;
import com.fensalor.esb.base.eda.channel.sender.IEventSender;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.IJMSListenManager;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSConfigInfo;
import com.fensalor.esb.base.eda.channel.sender.impl.jms.transit.JMSListenManagerFactory;
import com.fensalor.esb.base.eda.channel.subscriber.IEventSubscriber;
import com.fensalor.esb.base.eda.channel.subscriber.impl.EventSubscriber;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.EDACategory;
import com.fensalor.esb.base.eda.model.ReplyEvent;
import com.fensalor.logging.Logger;

import java.util.Set;

public class EventChannel implements IEventChannel{
	private static final Logger logger=Logger.getLogger(EventChannel.class.getName());
	
	private String name;
	
	private String mode;
	
	private boolean isDefault;
	
	/**
	 * Each channel object owns its filter chain, while subscribers live in the shared dispatch
	 * center, so two EventChannel objects with the same name share subscribers but not filters.
	 */
	private EventFilterChain filterChain;
	
	/**
	 * Null when built through the three-argument constructor; the listener methods read it in JMS
	 * modes without a null check, so those modes need it set.
	 */
	private JMSConfigInfo jmsConfigInfo;
	
	public EventChannel(String name,
			String mode,
			boolean isDefault){
		this(name,mode,isDefault,null);
	}
	
	public EventChannel(String name,
			String mode,
			boolean isDefault,
			JMSConfigInfo jmsConfigInfo){
		this.name = name;
		this.mode =mode;
		this.isDefault = isDefault;
		this.jmsConfigInfo = jmsConfigInfo;
		filterChain = new EventFilterChain();
		
	}

	/**
	 * Each call creates a new subscriber, so subscribing twice with the same categories registers
	 * two separate subscribers.
	 */
	@Override
	public IEventSubscriber subscribe(EDACategory... categories) {
		EventSubscriber subscriber = new EventSubscriber();
		subscriber.addCategory(categories);
		EventDispatchCenter.getInstance(name).register(subscriber);
		return subscriber;
	}

	@Override
	public IEventSubscriber subscribe(Set<EDACategory> categories) {
		EventSubscriber subscriber = new EventSubscriber();
		subscriber.setCategories(categories);
		EventDispatchCenter.getInstance(name).register(subscriber);
		return subscriber;
	}

	/**
	 * Returns false if the subscriber was not registered under this channel's name.
	 */
	@Override
	public boolean unsubscribe(IEventSubscriber subscriber) {
		return EventDispatchCenter.getInstance(name).unregister(subscriber);
	}

	/**
	 * Returns the center's own set, not a copy, so changes made through it affect dispatch.
	 */
	@Override
	public Set<IEventSubscriber> getAllSubscribers() {
		return EventDispatchCenter.getInstance(name).getSubscribers();
	}

	@Override
	public void clearAllSubscribers() {
		EventDispatchCenter.getInstance(name).clearSubscribers();
	}

	@Override
	public void addFilter(EventFilter<? extends CommonEvent>... filters) throws EDAException {
		filterChain.addFilter(filters);
	}

	/**
	 * The sender is fetched from the factory on every send using mode, name and JMS settings;
	 * nothing is cached in the channel.
	 */
	@Override
	public void asynSent(CommonEvent event) throws EDAException {
		if(filterChain.filter(event)){
			logger.info(event + " be filtered");
		}else{
			IEventSender sender = getAsynSender();
			sender.send(event);
		}
	}

	/**
	 * On the filtered path the caller still gets a non-null ReplyEvent with subject Filter Event;
	 * otherwise the sender's reply is returned as is.
	 */
	@Override
	public ReplyEvent synSent(CommonEvent event) throws EDAException {
		if(filterChain.filter(event)){
			logger.info(event + " be filtered");
			ReplyEvent reply = new ReplyEvent();
			reply.setSubject("Filter Event");
			reply.setMessage(event + " be filtered");
			return reply;
		}else{
			IEventSender sender = getSynSender();
			return sender.send(event);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getMode() {
		return mode;
	}

	@Override
	public boolean isDefault() {
		return isDefault;
	}

	@Override
	public JMSConfigInfo getJMSConfigInfo() {
		return jmsConfigInfo;
	}
	
	private IEventSender getSynSender() throws EDAException{
		return EventSenderFactory.getSynEventSender(mode, name, jmsConfigInfo);
	}

	private IEventSender getAsynSender()  throws EDAException{
		return EventSenderFactory.getAsynEventSender(mode, name, jmsConfigInfo);
	}

	/**
	 * The strategy is set on the shared dispatch center, so it applies to every EventChannel
	 * object with this name.
	 */
	@Override
	public void setSynMatchStrategy(MatchStrategy synStrategy) {
		EventDispatchCenter.getInstance(name).getDispatchMatcher().setSynStrategy(synStrategy);
	}

	@Override
	public void setAsynMatchStrategy(MatchStrategy asynStrategy) {
		EventDispatchCenter.getInstance(name).getDispatchMatcher().setAsynStrategy(asynStrategy);
	}

	/**
	 * Only JMS_QUEUE and JMS_TOPIC modes start anything, and only when the JMS settings enable the
	 * matching listener; any other mode makes this a no-op.
	 */
	@Override
	public void startListener() {
		IJMSListenManager listenManager = null;
		if("JMS_QUEUE".equals(mode)){
			if(jmsConfigInfo.isQueueListener()){
				listenManager =JMSListenManagerFactory.getQueueListenManager(name, jmsConfigInfo);
				listenManager.start();
			}
		}else if("JMS_TOPIC".equals(mode)){
			if(jmsConfigInfo.isTopicListener()){
				listenManager =JMSListenManagerFactory.getTopicListenManager(name, jmsConfigInfo);
				listenManager.start();
			}
		}
	}

	/**
	 * Repeats the lookup from startListener with the same name and settings, then stops the
	 * manager it gets back; other modes do nothing.
	 */
	@Override
	public void stopListener() {
		IJMSListenManager listenManager = null;
		if("JMS_QUEUE".equals(mode)){
			if(jmsConfigInfo.isQueueListener()){
				listenManager =JMSListenManagerFactory.getQueueListenManager(name, jmsConfigInfo);
				listenManager.stop();
			}
		}else if("JMS_TOPIC".equals(mode)){
			if(jmsConfigInfo.isTopicListener()){
				listenManager =JMSListenManagerFactory.getTopicListenManager(name, jmsConfigInfo);
				listenManager.stop();
			}
		}		
	}

}
