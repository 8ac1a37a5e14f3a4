/* Stand-in for the MQ server's admin client (host product, not rebuilt): only the members this project calls. */
package com.fensalor.jms.client.admin;

import java.io.Serializable;

/**
 * The state of one MQ component (e.g. a queue) as reported by the admin client. The project only
 * passes it on, through its remote calls, so it is Serializable and has no members yet.
 */
public class ComponentState implements Serializable {

    private static final long serialVersionUID = 1L;
}
