/*
 * Unchecked counterpart of ESBException: each constructor stores the ExceptionCode, starts the
 * message with its bracketed text and wraps any cause in ESBWrapperException.
 */
package com.fensalor.esb.base.exception;

public class ESBRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 4734429309921994165L;
    private ExceptionCode code;

    /**
     * The code must not be null, since its toString is called before anything is stored.
     */
    public ESBRuntimeException(ExceptionCode code) {
        super(code.toString());
        this.code = code;
    }

    public ESBRuntimeException(ExceptionCode code, String message, Throwable t) {
        // No separator is added, so code SR with message "timeout" gives "[SR:服务注册库]timeout".
        super(code.toString() + message, new ESBWrapperException(t));
        this.code = code;
    }

    public ESBRuntimeException(ExceptionCode code, String message) {
        super(code.toString() + message);
        this.code = code;
    }

    public ESBRuntimeException(ExceptionCode code, Throwable t) {
        super(code.toString(), new ESBWrapperException(t));
        this.code = code;
    }

    public ExceptionCode getCode() {
        return code;
    }
}
