/*
 * Checked ESBException whose code is always CONF_SR_EVENT; the constructors differ only in whether
 * a message and a cause are passed on.
 */
package com.fensalor.esb.base.exception;

public class EventException extends ESBException {
    private static final long serialVersionUID = 6394811344645223512L;

    /**
     * The message is just the code text, "[CONF_SR_EVENT:服务注册事件]".
     */
    public EventException() {
        super(ExceptionCode.CONF_SR_EVENT);
    }

    public EventException(String message, Throwable t) {
        super(ExceptionCode.CONF_SR_EVENT, message, t);
    }

    public EventException(String message) {
        super(ExceptionCode.CONF_SR_EVENT, message);
    }

    public EventException(Throwable t) {
        super(ExceptionCode.CONF_SR_EVENT, t);
    }
}
