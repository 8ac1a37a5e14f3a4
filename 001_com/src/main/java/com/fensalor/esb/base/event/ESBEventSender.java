/*
 * Runs a consumer loop forever, taking events from the shared queue in order and passing each one
 * to every listener in list order.
 */
package com.fensalor.esb.base.event;

import com.fensalor.esb.base.resource.sync.ESBOPEvent;
import com.fensalor.esb.base.resource.sync.IResourceOpListener;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class ESBEventSender implements Runnable{
	
	public ArrayBlockingQueue<ESBOPEvent> eventQueue = null;
	public List<IResourceOpListener> listeners = null;
	
	public ESBEventSender(ArrayBlockingQueue<ESBOPEvent> eventQueue, List<IResourceOpListener> listeners)
	{
		this.eventQueue = eventQueue;
		this.listeners = listeners;
	}
	
	@Override
	public void run()
	{
		while(true)
		{
			try
			{
				// take blocks until an event arrives, so the loop does not spin on an empty queue.
				ESBOPEvent event = eventQueue.take();
				if(event!=null)
				{
					Iterator<IResourceOpListener> it = listeners.iterator();
					while(it.hasNext())
					{
						IResourceOpListener iResourceListener = it.next();
						// An exception from one listener skips the remaining listeners for this
						// event; it is printed and the loop moves on to the next event.
						iResourceListener.handleEvent(event);
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

}
