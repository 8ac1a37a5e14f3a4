/*
 * Holds a call's return value and its thrown exception in separate fields that both start null.
 * Nothing here stops both being set, so callers check getException before using getResult.
 */
package com.fensalor.esb.base.communication;

import java.io.Serializable;

/**
 * 远程调用响应：结果或异常
 */
public class CommResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 返回值
	 */
	private Object result;

	/**
	 * 调用抛出的异常
	 */
	private Throwable exception;

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}
}
