/* Stand-in for the MQ server's link acceptor (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.net.linker;

import com.fensalor.mq.config.linker.LinkAcceptorConfig;
import com.fensalor.mq.config.linker.LinkerType;

/**
 * A linker that accepts the connection of a remote router's activator.
 */
public class LinkAcceptor extends Linker implements LinkAcceptorMBean {

    public LinkAcceptor(LinkAcceptorConfig config) {
        super(config);
    }

    public LinkerType getLinkerType() {
        return LinkerType.LinkAcceptor;
    }
}
