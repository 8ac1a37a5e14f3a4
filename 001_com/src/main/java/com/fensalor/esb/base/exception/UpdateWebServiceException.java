/*
 * Unchecked ESBRuntimeException; the message-and-cause constructor always uses code RUNTIME_WS,
 * while the other constructor takes any code.
 */
package com.fensalor.esb.base.exception;

public class UpdateWebServiceException extends ESBRuntimeException {

    public UpdateWebServiceException(ExceptionCode code) {
        super(code);
    }

    public UpdateWebServiceException(String string, Exception e) {
        super(ExceptionCode.RUNTIME_WS, string, e);
    }
}
