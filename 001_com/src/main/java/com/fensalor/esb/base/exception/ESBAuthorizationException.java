/*
 * Runtime exception for authorization failures; every constructor requires an ExceptionCode and
 * hands it, with any message or cause, to ESBRuntimeException, which builds the text and wraps the
 * cause.
 */
package com.fensalor.esb.base.exception;

public class ESBAuthorizationException extends ESBRuntimeException {

	private static final long serialVersionUID = 1797155997970687396L;

	public ESBAuthorizationException(ExceptionCode code) {
        super(code);
    }

    public ESBAuthorizationException(ExceptionCode code, String message, Throwable t) {
        super(code, message, t);
    }

    public ESBAuthorizationException(ExceptionCode code, String message) {
        super(code, message);
    }

    public ESBAuthorizationException(ExceptionCode code, Throwable t) {
        super(code, t);
    }

}
