package com.fensalor.esb.base.eda.channel.filter;

import com.fensalor.esb.base.eda.model.CommonEvent;

/**
 * One link in a singly linked filter list. EventFilterChain follows getNextFilter until null.
 */
public abstract class EventFilter<E extends CommonEvent> {
	private EventFilter<? extends CommonEvent> nextFilter;
	
	public EventFilter(){
		
	}
	
	/**
	 * A next filter set here joins any chain this filter is added to, because the chain appends
	 * the whole linked run.
	 */
	public EventFilter(EventFilter<? extends CommonEvent> nextFilter){
		setNextFilter(nextFilter);
	}
	
	/**
	 * set the next filter to this filter.
	 * @param nextFilter
	 */
	public void setNextFilter(EventFilter<? extends CommonEvent> nextFilter){
		this.nextFilter = nextFilter;
	}
	
	/**
	 * get the next filter.
	 * @return
	 */
	public EventFilter<? extends CommonEvent> getNextFilter(){
		return nextFilter;
	}
	
	/**
	 * do filter by the customize rules.
	 * @param event
	 * @return 
	 * if be filtered , will return true
	 */
	protected abstract boolean doFilter(CommonEvent event);
	
}
