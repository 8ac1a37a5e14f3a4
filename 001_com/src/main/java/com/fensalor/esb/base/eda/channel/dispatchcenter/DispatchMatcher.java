/*
 * Holds the two match strategies a dispatch center uses to pick subscribers for an event: one for
 * synchronous and one for asynchronous dispatch. Each match call passes the full subscriber set
 * and the event to the current strategy, and the setters let a channel swap either strategy at
 * runtime.
 */
package com.fensalor.esb.base.eda.channel.dispatchcenter;

import com.fensalor.esb.base.eda.channel.matcher.AllMatchStrategy;
import com.fensalor.esb.base.eda.channel.matcher.FirstMatchStrategy;
import com.fensalor.esb.base.eda.channel.matcher.MatchStrategy;
import com.fensalor.esb.base.eda.channel.subscriber.IEventSubscriber;
import com.fensalor.esb.base.eda.model.CommonEvent;

import java.util.Set;

public class DispatchMatcher {
	/**
	 * The defaults are static instances, so every matcher built with the no-argument constructor
	 * shares the same FirstMatchStrategy and AllMatchStrategy objects.
	 */
	private static MatchStrategy SYN_DEFAULT_STRATEGY = new FirstMatchStrategy();
	
	private static MatchStrategy ASYN_DEFAULT_STRATEGY = new AllMatchStrategy();
	
	private MatchStrategy synStrategy;
	
	private MatchStrategy asynStrategy;
	
	public DispatchMatcher(){
		synStrategy = SYN_DEFAULT_STRATEGY;
		asynStrategy = ASYN_DEFAULT_STRATEGY;
	}
	
	/**
	 * Strategies are not checked for null here; a null one only fails when its match method is
	 * called.
	 */
	public DispatchMatcher(MatchStrategy synStrategy ,
			MatchStrategy asynStrategy){
		this.synStrategy = synStrategy;
		this.asynStrategy = asynStrategy;
	}
	
	public Set<IEventSubscriber> asynMatch(Set<IEventSubscriber> subscribers ,
			CommonEvent event){
		return asynStrategy.match(subscribers, event);
	}
	
	public Set<IEventSubscriber> synMatch(Set<IEventSubscriber> subscribers ,
			CommonEvent event){
		return synStrategy.match(subscribers, event);
	}

	public MatchStrategy getSynStrategy() {
		return synStrategy;
	}

	public void setSynStrategy(MatchStrategy synStrategy) {
		this.synStrategy = synStrategy;
	}

	public MatchStrategy getAsynStrategy() {
		return asynStrategy;
	}

	public void setAsynStrategy(MatchStrategy asynStrategy) {
		this.asynStrategy = asynStrategy;
	}
	
	
	
}
