/*
 * Keeps one subscriber registry per channel name and hands each incoming event to the subscribers
 * its DispatchMatcher selects. receive is the entry point: it persists the event, then either
 * dispatches synchronously and gathers each subscriber's reply, or queues persistence and one pool
 * task per matched subscriber and returns at once. Instances come only from getInstance, so all
 * callers naming the same channel share one subscriber set and matcher.
 */
package com.fensalor.esb.base.eda.channel.dispatchcenter;

import com.fensalor.esb.base.eda.channel.subscriber.IEventSubscriber;
import com.fensalor.esb.base.eda.channel.subscriber.impl.EventSubscriber;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.ReplyEvent;
import com.fensalor.esb.base.eda.persistence.EventPersistenceManager;
import com.fensalor.esb.base.util.lang.concurrent.ThreadPoolServiceUtil;
import com.fensalor.logging.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventDispatchCenter {
	private static final Logger logger=Logger.getLogger(EventDispatchCenter.class.getName());
	
	private Set<IEventSubscriber> subscribers;
	
	private DispatchMatcher matcher;
	
	private String channelName;
	
	/**
	 * Lazily created map from channel name to its single center; it is read and written only
	 * inside the synchronized getInstance.
	 */
	private static Map<String ,EventDispatchCenter> EventDispatchCenters;
	
	private EventDispatchCenter(String channelName){
		this.channelName = channelName;
		// A copy-on-write set lets subscribers register or unregister while a dispatch loop
		// iterates over it, and an equal subscriber is not added twice, so register returns false
		// for it.
		subscribers = new CopyOnWriteArraySet<IEventSubscriber>();
		matcher = new DispatchMatcher();
	}
	
	public synchronized static EventDispatchCenter getInstance(String channelName){
		if(EventDispatchCenters == null){
			EventDispatchCenters = new HashMap<String,EventDispatchCenter>();
		}
		if(EventDispatchCenters.get(channelName) == null){
			EventDispatchCenters.put(channelName, new EventDispatchCenter(channelName));
		}
		return EventDispatchCenters.get(channelName);
	}
	
	public boolean register(IEventSubscriber subscriber){
		return subscribers.add(subscriber);
	}
	
	public boolean unregister(IEventSubscriber subscriber){
		return subscribers.remove(subscriber);
	}
	
	public void asynDispatch(CommonEvent event) throws EDAException{
		Set<IEventSubscriber> matchedSubscribers = matcher.asynMatch(subscribers, event);
		// A null match result dispatches nothing; an empty set has the same effect.
		if(matchedSubscribers != null)
			for(IEventSubscriber subscriber:matchedSubscribers){
				ThreadPoolServiceUtil.getDefaultThreadPool().run(new AsynDispatchThread(subscriber,event));
			}
	}
	
	public ReplyEvent synDispatch(CommonEvent event) throws EDAException{
		Set<IEventSubscriber> matchedSubscriber = matcher.synMatch(subscribers, event);
		// Replies are added in the iteration order of the matched set; a null match result instead
		// yields a reply saying nobody subscribed.
		ReplyEvent reply = new ReplyEvent();
		if(matchedSubscriber != null){
			reply.setSubject("Syn Dispatch");
			for(IEventSubscriber sub:matchedSubscriber){
				reply.addReplyEvent(((EventSubscriber)sub).receive(event));
			}
		}else{
			reply.setSubject("No Subscriber");
			reply.setMessage("No Subscriber subscribe this event!");
		}
		return reply;
	}
	
	public ReplyEvent receive(final CommonEvent event,boolean isSynchronous) throws EDAException{		
		if(isSynchronous){
			// Persistence finishes before subscribers see the event, but its failure is only
			// logged, so dispatch still goes ahead.
			persist(event);
			return synDispatch(event);
		}else{
			// Here persistence runs on the pool alongside dispatch, so a subscriber may handle the
			// event before it is stored, and the caller gets null instead of a reply.
			ThreadPoolServiceUtil.getDefaultThreadPool().run(new Runnable() {
				@Override
				public void run() {
					persist(event);
				}
			});
			asynDispatch(event);
			return null;
		}
	}

	public Set<IEventSubscriber> getSubscribers() {
		return subscribers;
	}
	
	public void clearSubscribers(){
		subscribers.clear();
	}

	public DispatchMatcher getDispatchMatcher() {
		return matcher;
	}
	
	/**
	 * Errors are logged, not thrown, so neither dispatch path is stopped by a failed persist.
	 */
	private void persist(CommonEvent event){
		EventPersistenceManager persistenceManager = EventPersistenceManager.getInstance();
		try {
			persistenceManager.persist(channelName, event);
		} catch (EDAException e) {
			logger.error("persist event error: ID = " + event.getId()+ "Category :main", e);
		}

	}
	
}
