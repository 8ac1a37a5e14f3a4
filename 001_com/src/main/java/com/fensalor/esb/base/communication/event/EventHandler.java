package com.fensalor.esb.base.communication.event;

import com.fensalor.esb.base.exception.ESBException;

/**
 * 事件处理器基类
 * @param <T>
 *            事件类型
 */
public abstract class EventHandler<T> {
	/**
	 * 子类实现事件的处理逻辑
	 * @param event
	 * @throws ESBException
	 */
	protected abstract void handle(T event) throws ESBException;

	@SuppressWarnings("unchecked")
	void _handle(Event event) throws ESBException {
		this.handle((T) event);
	}
}
