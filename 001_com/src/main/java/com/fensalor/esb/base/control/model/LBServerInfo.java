/*
 * Adds nothing to ServerInfo but a serialVersionUID and an empty constructor.
 */
package com.fensalor.esb.base.control.model;

public class LBServerInfo extends ServerInfo {
    private static final long serialVersionUID = 1L;

    public LBServerInfo() {
    }
}
