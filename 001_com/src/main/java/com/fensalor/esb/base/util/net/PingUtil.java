package com.fensalor.esb.base.util.net;

import com.fensalor.esb.base.util.io.IOUtil;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Ping工具类.<br> 
 * 用于判断能否成功连接到远程Socket。
 *
 */
public class PingUtil {

	private static final Logger logger = Logger.getLogger(PingUtil.class.getName());

	/**
	 * Returns true only when a TCP connection opens within timeout ms; no data is exchanged. A
	 * timeout of 0 waits without limit.
	 */
	public static boolean ping(String host, int port, int timeout){
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (IOException e) {
			//do nothing.
		}
		try {
			// A failed connect leaves the socket unconnected. The socket is closed in both cases.
			if(!socket.isConnected()){
				return false;
			}
		}finally{
			closeSocket(socket);
		}
		return true;
	}

	public static String pingApuic(String host, int port, int timeout) {
		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeout);
			socket.setSoTimeout(timeout);

			out = socket.getOutputStream();
			in = socket.getInputStream();

			// Sends one "MUX ping" line and collects bytes, one char per byte, until the peer
			// closes the stream or, once some bytes have arrived, a read times out. Each read
			// waits at most timeout ms; 0 waits without limit.
			byte[] bytes = "MUX ping\r\n".getBytes();
			out.write(bytes);
			out.flush();

			StringBuffer replyBuf = new StringBuffer();
			
			int c;
			try {
				while((c = in.read()) != -1) {
					replyBuf.append((char) c);
				}
			} catch (SocketTimeoutException e) {
				// the peer answered but left the connection open
				if (replyBuf.length() == 0) {
					throw e;
				}
			}

			return replyBuf.toString();
		} catch (IOException e) {
			logger.error("连接失败:[" + host + ":" + port + "]");
		}finally{
			closeSocket(socket);
			IOUtil.close(out);
			IOUtil.close(in);
		}
		// Null means the connect or the exchange failed.
		return null;
	}

	private static void closeSocket(Socket socket){
		if(socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				// do nothing.
			}
		}
	}
}
