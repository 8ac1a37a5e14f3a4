/*
 * Copies a throwable's message, stack trace and cause chain, and keeps the original class name,
 * which toString shows in place of this class's name.
 */
package com.fensalor.esb.base.exception;

public class ESBWrapperException extends Exception {

	private static final long serialVersionUID = -7363787792928625297L;

	private String className;

	public ESBWrapperException(Throwable t) {
		// Recursion stops at a null or self-referencing cause; t itself must not be null.
		super(t.getMessage(), (t.getCause() != t && t.getCause() != null) ? new ESBWrapperException(t.getCause())
				: null);
		this.setStackTrace(t.getStackTrace());

		if (t instanceof ESBWrapperException) {
			this.className = ((ESBWrapperException) t).className;
		} else {
			this.className = t.getClass().getName();
		}
	}

	public String toString() {
		String msg = getLocalizedMessage();
		return msg != null ? className + ": " + msg : className;
	}

}
