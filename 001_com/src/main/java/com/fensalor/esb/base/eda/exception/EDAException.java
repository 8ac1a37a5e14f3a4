package com.fensalor.esb.base.eda.exception;

import com.fensalor.esb.base.exception.EventException;

/**
 * Checked exception of the event-driven layer (channels, senders, filters, persistence). It is an
 * EventException, so it carries the event exception code.
 */
public class EDAException extends EventException {

    private static final long serialVersionUID = 1L;

    public EDAException(String message) {
        super(message);
    }

    public EDAException(String message, Throwable cause) {
        super(message, cause);
    }

}
