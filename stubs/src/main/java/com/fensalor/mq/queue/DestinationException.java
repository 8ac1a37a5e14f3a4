/* Stand-in for the MQ server's destination exception (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

/**
 * A queue or topic that is not there, or that cannot be created as asked.
 */
public class DestinationException extends Exception {

    private static final long serialVersionUID = 1L;

    public DestinationException(String message) {
        super(message);
    }
}
