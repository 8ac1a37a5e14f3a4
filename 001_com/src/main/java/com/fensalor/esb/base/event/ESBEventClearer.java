/*
 * Background loop that keeps the shared event queue bounded by discarding the oldest entries. It
 * never exits, and an interrupt is printed and ignored.
 */
package com.fensalor.esb.base.event;

import com.fensalor.esb.base.resource.sync.ESBOPEvent;

import java.util.concurrent.ArrayBlockingQueue;

public class ESBEventClearer implements Runnable{

	public ArrayBlockingQueue<ESBOPEvent> eventQueue = null;
	
	public ESBEventClearer(ArrayBlockingQueue<ESBOPEvent> eventQueue)
	{
		this.eventQueue = eventQueue;
	}
	
	@Override
	public void run()
	{
		while(true)
		{
			// Drop the oldest events once the backlog grows too large
			if(eventQueue.size() > 4000)
			{
				// Above 4000 entries it polls from the head down to 2000, so a queue at 4001 loses
				// its 2001 oldest events.
				while(eventQueue.size() > 2000)
				{
					eventQueue.poll();
				}
			}
			else
			{
				try {
					// Below the threshold it checks once per second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
			
	}
}
