/*
 * Selects at most one subscriber: the loop stops at the first one whose categories contain the
 * event's category, so which one wins follows the iteration order of the given set; no match
 * yields an empty set.
 */
package com.fensalor.esb.base.eda.channel.matcher;

import com.fensalor.esb.base.eda.channel.subscriber.IEventSubscriber;
import com.fensalor.esb.base.eda.model.CommonEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * The strategy chooses the first qualified event subscriber 
 *
 */
public class FirstMatchStrategy implements MatchStrategy {

	@Override
	public Set<IEventSubscriber> match(Set<IEventSubscriber> subscribers,
			CommonEvent event) {
		Set<IEventSubscriber> matchedSubscribers = new HashSet<IEventSubscriber>();
		for (IEventSubscriber sub : subscribers) {
			if (sub.getCategories().contains(event.getCategory())) {
				matchedSubscribers.add(sub);
				break;
			}
		}
		return matchedSubscribers;
	}
}
