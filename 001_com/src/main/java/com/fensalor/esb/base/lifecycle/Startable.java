package com.fensalor.esb.base.lifecycle;

/**
 * 可启动的接口.
 */
public interface Startable {
	/**
	 * 启动.
	 */
	public void start();
}
