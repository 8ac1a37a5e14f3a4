/*
 * Per-interface record built and cached by CommInvoker: the interface name, its methods keyed by
 * invocation name, the implementation object (null when InterfaceUtil supplies it) and an optional
 * AOP listener.
 */
package com.fensalor.esb.base.communication;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 接口相关信息
 */
public class InterfaceInfo {
	private String interfaceName;
	private Object implementation;
	/**
	 * Concurrent map that is filled while the record is built and read on each call.
	 */
	private Map<String, Method> methods = new ConcurrentHashMap<String, Method>();
	private AopListener aopListener;

	public InterfaceInfo() {
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public Object getImplementation() {
		return this.implementation;
	}

	public void setImplementation(Object implementation) {
		this.implementation = implementation;
	}

	public Map<String, Method> getMethods() {
		return methods;
	}

	public AopListener getAopListener() {
		return aopListener;
	}

	public void setAopListener(AopListener aopListener) {
		this.aopListener = aopListener;
	}
}
