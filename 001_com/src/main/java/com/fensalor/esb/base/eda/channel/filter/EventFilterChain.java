/*
 * Links filters into one singly linked list and asks each in turn whether to drop an event,
 * stopping at the first that returns true. A filter being added may already carry its own next
 * links; that whole run is appended and checked against the instances already in the chain.
 */
package com.fensalor.esb.base.eda.channel.filter;

import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;

import java.util.HashSet;
import java.util.Set;

public class EventFilterChain {
	private EventFilter<? extends CommonEvent> head;
	
	private EventFilter<? extends CommonEvent> tail;
	
	private Set<EventFilter<? extends CommonEvent>> filterSet;

	public boolean filter(CommonEvent event){
		for(EventFilter<? extends CommonEvent> temp = head ; temp != null ; temp = temp.getNextFilter()){
			//如果被过滤，则不再执行过滤
			if(temp.doFilter(event)){
				return true;
			}
		}
		return false;
	}
	
	public void addFilter(EventFilter<? extends CommonEvent>... filters) throws EDAException{
		EventFilter<? extends CommonEvent> tempTail = null;
		for(EventFilter<? extends CommonEvent> filter:filters){
			if(filter != null){
				// add2FilterSet walks the filter's own links and returns the last node, so tail
				// moves to the true end of what was appended, not just to the filter passed in.
				tempTail = add2FilterSet(filter);
				if(head == null)
					head = filter;
				else
					tail.setNextFilter(filter);
				tail = tempTail;
			}
		}
	}
	
	private EventFilter<? extends CommonEvent> add2FilterSet(EventFilter<? extends CommonEvent> filter) throws EDAException{
		EventFilter<? extends CommonEvent> tempTail = filter;
		for(EventFilter<? extends CommonEvent> temp = filter ; temp != null ; temp = temp.getNextFilter()){
			if(filterSet == null){
				filterSet = new HashSet<EventFilter<? extends CommonEvent>>();
			}
			// A repeated instance clears the whole chain, including filters added earlier, before
			// throwing, so after the exception the chain is empty.
			if(!filterSet.add(temp)){
				//enter the same filter instance to the chain twice
				filterSet = null;
				head = null;
				tail = null;
				throw new EDAException("Can't set the same filter into chain twice");
			}
			tempTail = temp;
		}				
		return tempTail;
	}

	public EventFilter<? extends CommonEvent> getHead() {
		return head;
	}
	
	
	
    
}
