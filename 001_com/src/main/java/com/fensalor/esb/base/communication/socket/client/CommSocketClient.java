/*
 * Client side of a multiplexed request/response protocol over one TCP socket. getCommClient
 * connects, sends a "MUX ESB_COMM" line, expects "+OK", then starts a ResponseReceiver thread and
 * a HeartbeatClient. Each proxied interface call is sent as a frame tagged with a random UUID, and
 * the caller waits on a one-slot queue stored under that UUID in responses, which the receiver
 * fills when a reply with the same id arrives. The volatile flag is shared state: close clears it,
 * and while it is set any read failure triggers reConnect.
 */
package com.fensalor.esb.base.communication.socket.client;

import com.fensalor.esb.base.communication.CommClient;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.CommRequest;
import com.fensalor.esb.base.communication.CommResponse;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.communication.UserToken;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CommSocketClient extends CommClient {
	private static final Logger logger = Logger.getLogger(CommSocketClient.class.getName());
	
	private String ip;
	
	private int port;
	
	private ResponseReceiver receiver;
	
	/**
	 * Cleared only by close, after which a read error no longer leads to reconnecting.
	 */
	private volatile boolean flag = true;
	
	/**
	 * One entry per in-flight request, kept from just before the frame is written until the
	 * caller's wait ends.
	 */
	private Map<String, LinkedBlockingQueue<byte[]>> responses = new ConcurrentHashMap<String, LinkedBlockingQueue<byte[]>>();
	
	private volatile Socket socket;
	
	private volatile DataInputStream inputStream;
	
	private volatile DataOutputStream outputStream;
	
	private HeartbeatClient heartbeatClient;
	
	private CommSocketClient(String ip, int port) throws UnknownHostException, IOException {
		this.ip = ip;
		this.port = port;
	}
	
	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	/**
	 * The streams must exist before the receiver reads them, and the heartbeat comes last because
	 * its proxy sends through this client.
	 */
	private void init() throws UnknownHostException, IOException {
		initSocket();
		receiver = new ResponseReceiver();
		receiver.start();
		heartbeatClient = new HeartbeatClient(this);
		heartbeatClient.start();
	}
	
	private void initSocket() throws UnknownHostException, IOException {
		socket = new Socket(ip, port);
		// A read timeout counts as a read failure and causes a reconnect, so an idle connection
		// needs heartbeat replies within 30 seconds.
		socket.setSoTimeout(30000);
		socket.getOutputStream().write("MUX ESB_COMM\r\n".getBytes());
		byte[] ok = new byte[5];
		// The reply must be exactly five bytes that trim to "+OK", such as "+OK\r\n"; anything
		// else closes the socket and throws IOException.
		int len = socket.getInputStream().read(ok);
		if (len == 5 && new String(ok).trim().equals("+OK")) {
			inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			outputStream = new DataOutputStream(socket.getOutputStream());
		} else {
			socket.close();
			throw new IOException("通讯协议错误");
		}
	}
	
	public static CommClient getCommClient(String ip, int port) throws UnknownHostException, IOException {
		CommSocketClient client = new CommSocketClient(ip, port);
		client.init();
		return client;
	}
	
	
	@Override
	public void close() throws IOException {
		// Clearing flag before closing the socket makes the receiver's resulting read failure end
		// its loop instead of reconnecting; a second close does nothing.
		if (flag) {
			flag = false;
			heartbeatClient.close();
			socket.close();
		}
	}
	

	@Override
	public <T> T getProxy(Class<T> interfaceClass) {
		return getProxy("", 30000L, interfaceClass);
	}

	@Override
	public <T> T getProxy(String routeName, Class<T> interfaceClass) {
		return getProxy(routeName, 30000L, interfaceClass);
	}

	@Override
	public <T> T getProxy(long timeout, Class<T> interfaceClass) {
		return getProxy("", timeout, interfaceClass);
	}

	@Override
	public <T> T getProxy(String routeName, long timeout, Class<T> interfaceClass) {
		ImplClass annotation = interfaceClass.getAnnotation(ImplClass.class);
		if (annotation == null)
			throw new IllegalStateException("此接口不支持代理");
		COMMInvocationHandler handler = new COMMInvocationHandler(routeName, interfaceClass.getName(), timeout);
		return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class[]{interfaceClass}, handler);
	}
	
	
	//------------------------------------------------------------------------------------------
	//-----------------------------内部类
	//-------------------------------------------------------------------------------------------

	class COMMInvocationHandler implements InvocationHandler {
		
		private final String interfaceClassName;
		
		private final String routeName;
		
		private long timeout;
		
		public COMMInvocationHandler(String routeName, String interfaceClassName, long timeout) {
			this.routeName = routeName;
			this.interfaceClassName = interfaceClassName;
			this.timeout = timeout;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			CommRequest request = constructRequest(method, args);
			String uuid = UUID.randomUUID().toString();
			LinkedBlockingQueue<byte[]> synQueue = sendRequest(request, uuid);
			CommResponse response = receiveResponse(synQueue, uuid);

			if (response.getException() != null) {
				throw response.getException();
			} else {
				return response.getResult();
			}
		}

		private CommRequest constructRequest(Method method, Object[] args) {
			CommRequest request = new CommRequest();
			request.setInterfaceClassName(interfaceClassName);
			UserToken token = getUserToken();
			if (token == null)
				token = UserContext.getCurrentUserToken();
			request.setUserToken(token);
			request.setMethodName(getMethodName(method));
			request.setArgs(args);
			return request;
		}
		
		/**
		 * A MethodDescription with a non-empty value replaces the Java method name sent to the
		 * server.
		 */
		private String getMethodName(Method method) {
			MethodDescription identifier = method.getAnnotation(MethodDescription.class);
			if (identifier == null) {
				return method.getName();
			} else {
				String methodName = identifier.value();
				if (StringUtil.isNullOrEmpty(methodName)) {
					methodName = method.getName();
				}
				return methodName;
			}
		}
		
		/**
		 * Frame layout is routeName (UTF), uuid (UTF), payload length (int), payload, read back in
		 * this order by the server.
		 */
		private LinkedBlockingQueue<byte[]> sendRequest(CommRequest request, String uuid) {
			try {
				LinkedBlockingQueue<byte[]> synQueue = new LinkedBlockingQueue<byte[]>(1);
				byte[] requestData = CommInvoker.marshObject(request);
				// Registered before writing, because the receiver drops a reply whose id has no
				// queue and a fast reply could otherwise arrive first.
				responses.put(uuid, synQueue);
				// Building the frame in DATA_BUF and copying it in one writeTo under this lock
				// keeps concurrent callers' frames from interleaving.
				synchronized (outputStream) {
					DATA_BUF.reset();
					DataOutputStream out = new DataOutputStream(DATA_BUF);
					out.writeUTF(routeName);
					out.writeUTF(uuid);
					out.writeInt(requestData.length);
					out.write(requestData);
					out.flush();
					DATA_BUF.writeTo(outputStream);
				}
				return synQueue;
			} catch (Throwable e) {
				responses.remove(uuid);
				throw new IllegalStateException("发送请求失败", e);
			}
		}
		
		private CommResponse receiveResponse(LinkedBlockingQueue<byte[]> synQueue, String uuid)  throws InterruptedException {
			// The entry is removed either way, so a reply arriving after the timeout finds no
			// queue and is discarded.
			byte[] responseData = synQueue.poll(timeout, TimeUnit.MILLISECONDS);
			responses.remove(uuid);
			if (responseData == null) {
				throw new IllegalStateException("接收响应超时");
			} else {
				try {
					if (socket.getSoTimeout() != 30000) 
						resetSocketSoTimeout(30000);
					return (CommResponse) CommInvoker.unmarshObject(responseData);
				} catch(Throwable e) {
					throw new IllegalStateException("解析响应失败", e);
				}
			}
		}
	}
	
	/**
	 * Only reader of the socket: each reply frame is msgId (UTF), length (int) and payload,
	 * delivered to the queue registered under msgId.
	 */
	class ResponseReceiver extends Thread {
		
		@Override
		public void run() {
			while(flag) {
				try {
					String msgId = inputStream.readUTF();
					int len = inputStream.readInt();
					byte[] data = readData(len);
					LinkedBlockingQueue<byte[]> synQueue = responses.get(msgId);
					if (synQueue != null) {
						synQueue.put(data);
					}
				} catch(Throwable e) {
					// Reconnecting runs on this thread, so no replies are read until reConnect
					// returns.
					if (flag) {
						logger.debug("读取响应消息失败", e);
						reConnect();
					}
				}
			}
		}
		
	}
	
	/**
	 * Retries the handshake every 20 seconds until it succeeds or close clears flag; requests
	 * waiting on the lost connection time out.
	 */
	public void reConnect() {
		try {
			socket.close();
		} catch (IOException e) {
			
		}
		while(flag) {
			try {
				initSocket();
				break;
			} catch(Throwable t) {
				try {
					Thread.sleep(20000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	
	public void resetSocketSoTimeout(int timeout) throws SocketException {
		socket.setSoTimeout(timeout);
	}
	
	/**
	 * Reads exactly len bytes: negative lengths throw, up to 8192 bytes (including 0) go straight
	 * into one array, and larger payloads are gathered in pieces, e.g. 20000 as 8192 + 8192 +
	 * 3616.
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
	
	
	private ByteArrayOutputStream DATA_BUF = new ByteArrayOutputStream(8102);
}
