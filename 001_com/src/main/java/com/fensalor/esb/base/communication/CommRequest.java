/*
 * Serializable envelope for one remote call: the interface class name, method name, argument array
 * and caller's token. The getters return exactly what the setters stored.
 */
package com.fensalor.esb.base.communication;

import java.io.Serializable;

/**
 * 远程调用请求
 */
public class CommRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 接口类名
	 */
	private String interfaceClassName;

	/**
	 * 方法名
	 */
	private String methodName;

	/**
	 * 参数
	 */
	private Object[] args;

	/**
	 * 调用者的用户令牌
	 */
	private UserToken userToken;

	public String getInterfaceClassName() {
		return interfaceClassName;
	}

	public void setInterfaceClassName(String interfaceClassName) {
		this.interfaceClassName = interfaceClassName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Object[] getArgs() {
		return args;
	}

	/**
	 * Stores the array reference itself, so later changes to its elements by the caller show
	 * through getArgs. Under Java serialization, every element must itself be serializable or
	 * writing fails.
	 */
	public void setArgs(Object[] args) {
		this.args = args;
	}

	public UserToken getUserToken() {
		return userToken;
	}

	public void setUserToken(UserToken userToken) {
		this.userToken = userToken;
	}
}
