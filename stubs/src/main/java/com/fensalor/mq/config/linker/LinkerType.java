/* Stand-in for the MQ server's linker kinds (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.linker;

/**
 * The two kinds of linker: one that connects out and one that accepts connections.
 */
public enum LinkerType {
    LinkActivator,
    LinkAcceptor
}
