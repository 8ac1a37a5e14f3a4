package com.fensalor.esb.base.runtime.ws.exception;

import javax.xml.namespace.QName;

/**
 * This receives any Throwable, including Errors, not only Exceptions.
 */
public interface WSExceptionHandler {

    /**
     * Returns the fault code which will be used while generating the response SOAP
     * fault message for the given Throwable.
     * 
     * @param throwable
     * @return faultCode
     */
    public QName getFaultCode(Throwable throwable);

}
