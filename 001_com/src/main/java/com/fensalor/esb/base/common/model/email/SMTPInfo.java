/*
 * Serializable holder of an SMTP host and port. The setters store values as given, with no checks,
 * and a port that is never set stays at the int default of 0.
 */
package com.fensalor.esb.base.common.model.email;

import java.io.Serializable;

/**
 * Address of an SMTP server, whose connection IEmailRequestManager.isConnectSuccess tests.
 */
public class SMTPInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String host;

    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
