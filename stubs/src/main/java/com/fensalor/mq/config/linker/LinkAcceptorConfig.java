/* Stand-in for the MQ server's link acceptor configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.linker;

/**
 * Settings of a linker that accepts the connection of a remote router's activator.
 */
public class LinkAcceptorConfig extends LinkerConfig {

    private static final long serialVersionUID = 1L;
}
