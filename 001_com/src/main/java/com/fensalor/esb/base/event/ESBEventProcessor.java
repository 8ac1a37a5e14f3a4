/*
 * Collects resource-operation listeners through ServiceLoader and, if any exist, starts a clearer
 * thread and a sender thread that share one bounded queue. putEvent feeds that queue, and the
 * sender delivers each event to every listener.
 */
package com.fensalor.esb.base.event;

import com.fensalor.esb.base.resource.sync.ESBOPEvent;
import com.fensalor.esb.base.resource.sync.IResourceOpListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.ArrayBlockingQueue;

public class ESBEventProcessor {
	public boolean hasListener = false;
	/**
	 * The eventQueue and listeners initializers run before this body although they appear below
	 * it, so both are ready here.
	 */
	public ESBEventProcessor()
	{
		addResourceListener();
		if(!listeners.isEmpty())
		{
			hasListener = true;
		}
		// Without listeners no threads start, and putEvent discards every event.
		if(hasListener)
		{
			ESBEventClearer clearer = new ESBEventClearer(eventQueue);
			Thread t = new Thread(clearer);
			t.start();
			
			ESBEventSender sender = new ESBEventSender(eventQueue, listeners);
			Thread t1 = new Thread(sender);
			t1.start();
		}
	}
	
	/**
	 * Built when the class loads, so listener discovery and thread startup happen at that point.
	 */
	public static ESBEventProcessor instance = new ESBEventProcessor();
	
	/**
	 * Holds at most 5000 events.
	 */
	public ArrayBlockingQueue<ESBOPEvent> eventQueue = new ArrayBlockingQueue<ESBOPEvent>(5000);
	public List<IResourceOpListener> listeners = new ArrayList<IResourceOpListener>();
	
	public void addResourceListener()
	{
		ServiceLoader<IResourceOpListener> resourceServiceLoader = ServiceLoader.load(IResourceOpListener.class);
		Iterator<IResourceOpListener> resourceServiceIt = resourceServiceLoader.iterator();
		while (resourceServiceIt.hasNext())
		{
			IResourceOpListener resourceHandler = resourceServiceIt.next();
			listeners.add(resourceHandler);
		}
	}
	
	public void putEvent(ESBOPEvent event)
	{
		if(hasListener)
		{
			// offer does not block; when the queue is full it returns false and this event is
			// lost.
			eventQueue.offer(event);
		}
	}
	
}
