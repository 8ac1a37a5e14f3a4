/*
 * Checked ESBException whose code is always SR.
 */
package com.fensalor.esb.base.exception;

public class SRException extends ESBException {
    private static final long serialVersionUID = -7396348946820970185L;

    public SRException() {
        super(ExceptionCode.SR);
    }

    public SRException(String message, Throwable t) {
        // The cause is wrapped here and again in ESBException; the outer copy takes the inner
        // one's class name, so the original type still shows.
        super(ExceptionCode.SR, message, new ESBWrapperException(t));
    }

    public SRException(String message) {
        super(ExceptionCode.SR, message);
    }

    public SRException(Throwable t) {
        super(ExceptionCode.SR, new ESBWrapperException(t));
    }
}
