/*
 * Passes each socket arriving for the protocol to CommSocketServerManager, ignoring the protocol
 * name.
 */
package com.fensalor.esb.base.communication.socket.server;

import com.fensalor.net.MuxProtocolHandler;

import java.io.IOException;
import java.net.Socket;

public class CommMuxProtocolHandler implements MuxProtocolHandler {

	@Override
	public void handleConnection(String protocol, Socket socket) throws IOException {
		CommSocketServerManager.addConnection(socket);
	}

}
