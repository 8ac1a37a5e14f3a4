/*
 * Unchecked exception for the event layer; each of the four constructors passes its message and
 * cause straight to RuntimeException, so callers need not declare it.
 */
package com.fensalor.esb.base.eda.exception;

public class EDARuntimeException extends RuntimeException {

    private static final long serialVersionUID = 5422736192382459416L;

    public EDARuntimeException() {
        super();
    }

    public EDARuntimeException(String message) {
        super(message);
    }

    public EDARuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public EDARuntimeException(Throwable cause) {
        super(cause);
    }

}
