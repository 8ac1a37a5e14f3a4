/*
 * Runs one subscriber's receive call for one event as a task of its own, so an asynchronous
 * dispatch can hand each matched subscriber to a pool without blocking the caller.
 */
package com.fensalor.esb.base.eda.channel.dispatchcenter;

import com.fensalor.esb.base.eda.channel.subscriber.IEventSubscriber;
import com.fensalor.esb.base.eda.channel.subscriber.impl.EventSubscriber;
import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.logging.Logger;

public class AsynDispatchThread extends Thread {
	private static final Logger logger=Logger.getLogger(AsynDispatchThread.class.getName());
	
	private IEventSubscriber subscriber;
	
	private CommonEvent event;
	
	public AsynDispatchThread(IEventSubscriber subscriber ,
			CommonEvent event){
		this.subscriber = subscriber;
		this.event = event;
	}

	@Override
	public void run() {
		// The cast means only EventSubscriber instances can be dispatched here; an EDAException
		// from receive is logged with the subscriber and not rethrown.
		try {
			((EventSubscriber)subscriber).receive(event);
		} catch (EDAException e) {
			logger.error("Subscriber Receive Thread Exception:"+subscriber,e);
		}
	}
}
