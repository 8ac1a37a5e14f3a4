/*
 * Checked exception that carries an ExceptionCode and starts its message with the code text. It
 * keeps the caller's message separately so getOriginalMessage can return it.
 */
package com.fensalor.esb.base.exception;

public class ESBException extends Exception {

	private static final long serialVersionUID = -1700951025805995134L;
	private ExceptionCode code;
	private String originalMessage;

	/**
	 * Code and originalMessage stay null here, so getCode returns null for exceptions built this
	 * way.
	 */
	public ESBException() {
	}

	public ESBException(ExceptionCode code) {
		super(code.toString());
		this.code = code;
	}

	public ESBException(ExceptionCode code, String message, Throwable t) {
		// Joins code and text with a space and stores the cause as an ESBWrapperException copy,
		// not as the original throwable.
		super(code.toString() + " " + message, new ESBWrapperException(t));
		this.code = code;
		this.originalMessage = message;
	}

	public ESBException(ExceptionCode code, String message) {
		super(code.toString() + " " + message);
		this.code = code;
		this.originalMessage = message;
	}

	public ESBException(ExceptionCode code, Throwable t) {
		super(code.toString(), new ESBWrapperException(t));
		this.code = code;
	}

	public ExceptionCode getCode() {
		return code;
	}

	public String getOriginalMessage() {
		return originalMessage;
	}

}
