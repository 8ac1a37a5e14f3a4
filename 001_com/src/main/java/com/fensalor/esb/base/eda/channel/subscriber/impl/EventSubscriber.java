/*
 * Holds a subscriber's set of event categories and one processor, and passes each received event
 * to that processor. The categories start as an empty hash set, so a category added twice is kept
 * once. When no processor is set, receive returns a placeholder reply instead of failing.
 */
package com.fensalor.esb.base.eda.channel.subscriber.impl;

import com.fensalor.esb.base.eda.channel.subscriber.IEventSubscriber;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.EDACategory;
import com.fensalor.esb.base.eda.model.ReplyEvent;
import com.fensalor.esb.base.eda.processor.IEventProcessor;

import java.util.HashSet;
import java.util.Set;

/**
 * 事件订阅器
 * 
 *
 */
public class EventSubscriber implements IEventSubscriber {

	/** 订阅的事件的类型 */
	protected Set<EDACategory> categories;

	/** 事件处理器 */
	protected IEventProcessor<? extends CommonEvent> processor;

	public EventSubscriber() {
		this.categories = new HashSet<EDACategory>();
	}

	/**
	 * 添加事件的分类
	 * 
	 * @param categories
	 *            事件的分类
	 */
	public void addCategory(EDACategory... categories) {
		// With no arguments the loop does nothing.
		for (EDACategory category : categories) {
			// Null entries are skipped, so the set never gains a null from this method.
			if (category != null)
				this.categories.add(category);
		}
	}

	/**
	 * 设置事件的分类列表
	 * 
	 * @param categories
	 *            事件的分类
	 */
	public void setCategories(Set<EDACategory> categories) {
		// Stores the caller's set itself, not a copy, so later addCategory calls change that same
		// set.
		this.categories = categories;
	}

	@Override
	public Set<EDACategory> getCategories() {
		return this.categories;
	}

	@Override
	public void setEventProcessor(IEventProcessor<? extends CommonEvent> processor) {
		this.processor = processor;
	}

	@Override
	public IEventProcessor<? extends CommonEvent> getEventProcessor() {
		return this.processor;
	}

	/**
	 * 接收事件
	 * 
	 * @param event
	 *            事件
	 * @return 事件回复
	 */
	public ReplyEvent receive(CommonEvent event) throws EDAException {
		// The processor's reply, or any EDAException it throws, goes straight to the caller.
		if (processor != null) {
			return processor.handle(event);
		} else {
			// The placeholder reply has no exception flag, and its message names this subscriber
			// through its toString.
			ReplyEvent reply = new ReplyEvent();
			reply.setSubject("No Processor");
			reply.setMessage("No Processor in " + this + " Subscriber");
			return reply;
		}
	}
}
