package com.fensalor.esb.base.eda.channel.subscriber;

import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.EDACategory;
import com.fensalor.esb.base.eda.processor.IEventProcessor;

import java.util.Set;

/**
 * 事件订阅器接口
 *
 *
 */
public abstract interface IEventSubscriber {

	/**
	 * 设置事件处理器
	 * 
	 * @param processor
	 *            事件处理器
	 */
	public void setEventProcessor(IEventProcessor<? extends CommonEvent> processor);

	/**
	 * 获取事件处理器
	 * 
	 * @return 事件处理器
	 */
	public IEventProcessor<? extends CommonEvent> getEventProcessor();

	/**
	 * 获取事件的分类
	 * 
	 * @return 事件分类集合
	 */
	public Set<EDACategory> getCategories();
}
