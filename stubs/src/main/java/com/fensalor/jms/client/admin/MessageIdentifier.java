/* Stand-in for the MQ admin client's message identifier (host product, not rebuilt): only the members this project calls. */
package com.fensalor.jms.client.admin;

import java.io.Serializable;

/**
 * Identifies a message found by browsing a queue. The project only passes it on, so it has no
 * members yet.
 */
public class MessageIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;
}
