/*
 * Hooks called around a service method call; afterInvoke reports whether the call succeeded or
 * threw.
 */
package com.fensalor.esb.base.communication;

public interface AopListener {

	public static enum Status {
		SUCCESS, EXCEPTION
	};

	public void beforeInvoke();

	public void afterInvoke(Status status);
}
