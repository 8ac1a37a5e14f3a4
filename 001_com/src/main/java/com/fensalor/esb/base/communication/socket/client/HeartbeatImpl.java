/*
 * Empty ping, so a heartbeat only exercises the request round trip.
 */
package com.fensalor.esb.base.communication.socket.client;

public class HeartbeatImpl implements Heartbeat {

	@Override
	public void ping() {

	}

}
