/*
 * Keeps the registry of live CommSocketServer connections and gates new ones: start registers a
 * CommMuxProtocolHandler for "ESB_COMM" with the Muxer, addConnection starts one server thread per
 * socket while running, and stop unregisters the handler and closes every open connection.
 */
package com.fensalor.esb.base.communication.socket.server;

import com.fensalor.logging.Logger;
import com.fensalor.net.Muxer;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CommSocketServerManager {
	
	private static final Logger log = Logger.getLogger(CommSocketServerManager.class.getName());
	
	private static Vector<CommSocketServer> socketServers = new Vector<CommSocketServer>();
	
	private static boolean flag = true;
	
	private CommSocketServerManager() {}
	
	public static void start() {
		synchronized (CommSocketServerManager.class) {
			flag = true;
		}
		Muxer.getMuxer().registerProtocolHandler("ESB_COMM", new CommMuxProtocolHandler());
	}
	
	public synchronized static void stop() {
		Muxer.getMuxer().unregisterProtocolHandler("ESB_COMM");
		flag = false;
		// Closes from a copy because each close calls remove, which changes socketServers during
		// the loop.
		List<CommSocketServer> servers = new ArrayList<CommSocketServer>();
		servers.addAll(socketServers);
		for(CommSocketServer socketServer : servers) {
			try {
				socketServer.close();
			} catch (IOException e) {
				log.error("关闭服务端连接错误", e);
			}
		}
	}
	
	public synchronized static void addConnection(Socket socket) throws IOException {
		if (flag) {
			CommSocketServer server = new CommSocketServer(socket);
			server.start();
			socketServers.add(server);
		} else {
			// After stop, incoming sockets are closed straight away.
			socket.close();
		}
	}
	
	public synchronized static void remove(CommSocketServer commSocketServer) {
		socketServers.remove(commSocketServer);
	}
}
