/*
 * Plain checked exception with the four standard Exception constructors; unlike the ESB
 * exceptions, it has no ExceptionCode, adds no prefix and stores its cause without wrapping.
 */
package com.fensalor.esb.base.exception;

/**
 *WebService持久化异常
 *
 */
public class WebServicePersistentException extends Exception {

	private static final long serialVersionUID = 6879792266245274600L;

	public WebServicePersistentException() {
		super();
	}

	public WebServicePersistentException(String message) {
		super(message);
	}

	public WebServicePersistentException(Throwable throwable) {
		super(throwable);
	}

	public WebServicePersistentException(String s, Throwable throwable) {
		super(s, throwable);
	}
}
