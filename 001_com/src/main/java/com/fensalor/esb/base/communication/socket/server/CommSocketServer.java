/*
 * Serves one accepted connection on its own thread: run reads frames of route name, message id,
 * length and payload, and hands each to a RequestProcessor on the default thread pool. A processor
 * invokes the request locally or forwards it through CommMQClient, then writes a reply frame of
 * message id, length and payload. Any read failure ends the loop and closes the connection,
 * removing it from CommSocketServerManager.
 */
package com.fensalor.esb.base.communication.socket.server;

import com.fensalor.esb.base.communication.ClientInfo;
import com.fensalor.esb.base.communication.ClientType;
import com.fensalor.esb.base.communication.CommContext;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.mq.client.CommMQClient;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.lang.concurrent.ThreadPoolServiceUtil;
import com.fensalor.logging.Logger;
import com.fensalor.mq.server.MQServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CommSocketServer extends Thread {
	public static final int DEFAULT_TIMEOUT = 30000;
	
	private static final Logger log = Logger.getLogger(CommSocketServer.class.getName());
	
	private Socket socket;
	
	private DataInputStream inputStream;
	
	private DataOutputStream outputStream;
	
	private volatile boolean flag = true;
	
	private ClientInfo clientInfo;
	
	public CommSocketServer(Socket socket) throws IOException {
		this.socket = socket;
		// A connection silent for 30 seconds fails its next read and is closed by run.
		socket.setSoTimeout(DEFAULT_TIMEOUT);
		InetSocketAddress localAddress = (InetSocketAddress)socket.getLocalSocketAddress();
		InetSocketAddress remoteAddress = (InetSocketAddress)socket.getRemoteSocketAddress(); 
		clientInfo = new ClientInfo(ClientType.SOCKET, "", localAddress.getAddress().getHostAddress(), remoteAddress.getAddress().getHostAddress(), localAddress.getPort());
		inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		outputStream = new DataOutputStream(socket.getOutputStream());
	}

	public void close() throws IOException {
		// Runs once through flag; closing the socket makes a blocked read in run fail so the
		// thread ends.
		if (flag) {
			CommSocketServerManager.remove(this);
			flag = false;
			this.interrupt();
			socket.close();
		}
	}

	@Override
	public void run() {
		while (flag && !Thread.interrupted()) {
			try {
				String routeName = inputStream.readUTF();
				String msgId = inputStream.readUTF();
				int len = inputStream.readInt();
				byte[] requestData = readData(len);
				// Requests run concurrently, so replies may leave in a different order than
				// requests came in; the client matches them by message id.
				ThreadPoolServiceUtil.getDefaultThreadPool().run(new RequestProcessor(routeName, msgId, requestData));
			} catch (Throwable e) {
				break;
			}
		}

		try {
			close();
		} catch (IOException e) {
		}
		flag = false;
	}

	
	/**
	 * Same length check and 8192-byte chunked reading as the client; a zero length yields an empty
	 * array.
	 */
	private byte[] readData(int len) throws IOException {
		if (len < 0)
			throw new IOException("数据长度错误: " + len);
		byte[] chunk = new byte[Math.min(len, 8192)];
		if (len == chunk.length) {
			inputStream.readFully(chunk);
			return chunk;
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream(chunk.length);
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			inputStream.readFully(chunk, 0, n);
			data.write(chunk, 0, n);
			remaining -= n;
		}
		return data.toByteArray();
	}
	
	ByteArrayOutputStream buf = new ByteArrayOutputStream(8102);
	
	class RequestProcessor extends Thread {

		private final String routeName;

		private final byte[] requestData;

		private String msgId;

		public RequestProcessor(String routeName, String msgId, byte[] requestData) {
			this.routeName = routeName;
			this.requestData = requestData;
			this.msgId = msgId;
		}

		@Override
		public void run() {
			try {
				CommContext.setCurrentClientInfo(clientInfo);
				byte[] responseData = null;
				// An empty route or this server's own router name means handle locally; any other
				// route, e.g. "B", is forwarded as "@B" with a 120000 ms wait.
				if (StringUtil.isNullOrEmpty(routeName) || routeName.equals(MQServer.getInstance().getRouterName())) {
					responseData = CommInvoker.invoke(requestData);
				} else {
					responseData = invokeRemoteServer(routeName);
				}
				sendResponse(msgId, responseData);
			} catch (Throwable e) {
				// Failures are only logged and no reply frame is written, so the caller's wait
				// ends by timeout.
				log.error("输出响应失败", e);
			} finally {
				// Cleared so the pooled thread does not keep this connection's client info for its
				// next task.
				CommContext.setCurrentClientInfo(null);
			}
		}

		public void sendResponse(String msgId, byte[] responseData) throws IOException {
			// buf is shared by all processors of this connection, so each frame is built and
			// copied under this lock to keep frames whole.
			synchronized (outputStream) {
				buf.reset();
				DataOutputStream out = new DataOutputStream(buf);
				out.writeUTF(msgId);
				out.writeInt(responseData.length);
				out.write(responseData);
				out.flush();
				buf.writeTo(outputStream);
			}
		}

		private byte[] invokeRemoteServer(String routeName) {
			return CommMQClient.invoke("@" + routeName, requestData, 120000L);
		}
	}
	
}
