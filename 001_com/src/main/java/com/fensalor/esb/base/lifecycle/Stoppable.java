package com.fensalor.esb.base.lifecycle;

/**
 * 可停止的接口.
 */
public interface Stoppable {
	/**
	 * 停止.
	 */
	public void stop();
}
