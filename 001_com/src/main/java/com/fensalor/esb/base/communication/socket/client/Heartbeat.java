/*
 * Remote interface whose ping call serves as the client's heartbeat request.
 */
package com.fensalor.esb.base.communication.socket.client;

import com.fensalor.esb.base.communication.ImplClass;

@ImplClass(HeartbeatImpl.class)
public interface Heartbeat {

	public void ping();
	
}
