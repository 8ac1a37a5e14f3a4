/*
 * Base class for communication clients. It holds the user token used for calls and declares
 * factory methods that return a proxy implementing a given interface, optionally chosen by name
 * and given a timeout. close releases the client.
 */
package com.fensalor.esb.base.communication;

import java.io.IOException;

/**
 * 通讯客户端接口
 * 
 */
public abstract class CommClient {
	/**
	 * Default timeout value available to subclasses.
	 */
	public static final int DEFAULT_TIMEOUT	= 30000;

	private UserToken userToken;

	/**
	 * 设置用户授权票据
	 * 
	 * @param userToken
	 *            用户授权票据
	 */
	public void setUserToken(UserToken userToken) {
		this.userToken = userToken;
	}

	/**
	 * 获取当前用户授权票据
	 * 
	 * @return 当前用户授权票据
	 */
	public UserToken getUserToken() {
		return this.userToken;
	}

	public abstract <T> T getProxy(Class<T> clazz);

	public abstract <T> T getProxy(String name, Class<T> clazz);

	public abstract <T> T getProxy(long timeout, Class<T> clazz);

	public abstract <T> T getProxy(String name, long timeout, Class<T> clazz);

	public abstract void close() throws IOException;
}
