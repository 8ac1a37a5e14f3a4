/* Stand-in for the MQ admin client's connector settings (host product, not rebuilt): only the members this project calls. */
package com.fensalor.jms.client.admin;

import java.io.Serializable;

/**
 * Settings of a routing connector to a remote MQ server, named and addressed by host and port.
 * Passed through the project's remote calls, so it is Serializable.
 */
public class ConnectorConfigureInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String host;
    private int port;
    private int soLinger = -1;
    private boolean reuseAddress;

    public ConnectorConfigureInfo(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getSoLinger() {
        return soLinger;
    }

    public void setSoLinger(int soLinger) {
        this.soLinger = soLinger;
    }

    public boolean isReuseAddress() {
        return reuseAddress;
    }

    public void setReuseAddress(boolean reuseAddress) {
        this.reuseAddress = reuseAddress;
    }
}
