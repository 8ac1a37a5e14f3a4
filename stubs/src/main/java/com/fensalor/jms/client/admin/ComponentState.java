/* Stand-in for the MQ server's admin client (host product, not rebuilt): only the members this project calls. */
package com.fensalor.jms.client.admin;

import java.io.Serializable;

/**
 * The state of one MQ component (e.g. a queue) as reported by the admin client: its name and
 * its state string ("Running" or "Stopped"). The project passes it on through its remote calls,
 * so it is Serializable.
 */
public class ComponentState implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String state;

    public ComponentState(String name, String state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }
}
