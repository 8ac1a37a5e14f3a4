/*
 * Hands a schedule event to the channel registered as "SCHEDULE_EXECUTE_LOCAL" for asynchronous
 * delivery, so callers never see a failure.
 */
package com.fensalor.esb.base.eda.persistence.schedule;

import com.fensalor.esb.base.eda.channel.EventChannelManager;
import com.fensalor.esb.base.eda.channel.IEventChannel;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.logging.Logger;

public class ScheduleEventSender {
	
	private static final Logger logger = Logger.getLogger(ScheduleEventSender.class.getName());

	public static void sendEvent(CommonEvent event){
		try {
			IEventChannel channel = EventChannelManager.getInstance().getEventChannel("SCHEDULE_EXECUTE_LOCAL");
			// With no channel under that name the event is dropped without any log entry; any
			// Throwable from the lookup or the send is only logged.
			if(channel!=null){
				channel.asynSent(event);
			}

		}catch(Throwable e){
			logger.error("Send schedule log error:"+e);
		}
	}
}
