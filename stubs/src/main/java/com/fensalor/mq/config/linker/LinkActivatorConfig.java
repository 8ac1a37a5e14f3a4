/* Stand-in for the MQ server's link activator configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.linker;

/**
 * Settings of a linker that connects out to the acceptor of a remote router at host:port.
 */
public class LinkActivatorConfig extends LinkerConfig {

    private static final long serialVersionUID = 1L;

    private String host;
    private int port;
    private int linkingTimeout;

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

    public int getLinkingTimeout() {
        return linkingTimeout;
    }

    public void setLinkingTimeout(int linkingTimeout) {
        this.linkingTimeout = linkingTimeout;
    }
}
