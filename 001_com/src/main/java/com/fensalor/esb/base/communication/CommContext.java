/*
 * Keeps the client info of the request being handled on each thread, so code further down the same
 * thread can read it without having it passed along.
 */
package com.fensalor.esb.base.communication;

/**
 * 通讯线程上下文
 * 
 */
public class CommContext {
	/**
	 * 当前请求的客户端信息
	 */
	private static ThreadLocal<ClientInfo> currentClientInfo = new ThreadLocal<ClientInfo>();

	/**
	 * 获取当前请求的客户端信息
	 * 
	 * @return 客户端信息
	 */
	public static ClientInfo getCurrentClientInfo() {
		// Returns null on a thread where nothing was set.
		return currentClientInfo.get();
	}

	/**
	 * 设置当前请求的客户端信息
	 * 
	 * @param clientInfo
	 *            客户端信息
	 */
	public static void setCurrentClientInfo(ClientInfo clientInfo) {
		currentClientInfo.set(clientInfo);
	}
}
