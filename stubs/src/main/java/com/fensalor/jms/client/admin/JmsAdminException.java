/* Stand-in for the MQ admin client's exception (host product, not rebuilt): only the members this project calls. */
package com.fensalor.jms.client.admin;

/**
 * Checked failure of an MQ admin client call.
 */
public class JmsAdminException extends Exception {

    private static final long serialVersionUID = 1L;

    public JmsAdminException(String message) {
        super(message);
    }

    public JmsAdminException(String message, Throwable cause) {
        super(message, cause);
    }
}
