/* Stand-in for the MQ server's link acceptor MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.net.linker;

/**
 * The MBean of a linker that accepts the connection of a remote router.
 */
public interface LinkAcceptorMBean extends LinkerMBean {
}
