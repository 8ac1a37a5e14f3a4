package com.fensalor.esb.base.eda.channel.matcher;

import com.fensalor.esb.base.eda.channel.subscriber.IEventSubscriber;
import com.fensalor.esb.base.eda.model.CommonEvent;

import java.util.Set;

/**
 * This interface provides method by which event subscribers, one or multiple, 
 * are chosen from the available set of subscribers to receive a received event.
 * 
 *
 */
public interface MatchStrategy {
	/**
	 * Return matched event subscribers.
	 * 
	 * @param subscribers Available set of subscribers.
	 * @param ev Received event.
	 * @return matched set of subscribers.
	 */
	Set<IEventSubscriber> match(Set<IEventSubscriber> subscribers, CommonEvent ev);
}
