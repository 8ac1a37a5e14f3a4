/*
 * Contract for a handler that takes any CommonEvent, returns a ReplyEvent and may fail with
 * EDAException.
 */
package com.fensalor.esb.base.eda.processor;

import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.ReplyEvent;

public interface IEventProcessor<E extends CommonEvent> {
	
	public ReplyEvent handle(CommonEvent event) throws EDAException;
}
