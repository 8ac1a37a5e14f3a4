/* Stand-in for the MQ server's link activator (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.net.linker;

import com.fensalor.mq.config.linker.LinkActivatorConfig;
import com.fensalor.mq.config.linker.LinkerType;

/**
 * A linker that connects out to the acceptor of a remote router.
 */
public class LinkActivator extends Linker implements LinkActivatorMBean {

    private final LinkActivatorConfig config;

    public LinkActivator(LinkActivatorConfig config) {
        super(config);
        this.config = config;
    }

    public LinkerType getLinkerType() {
        return LinkerType.LinkActivator;
    }

    public void setRemoteHost(String remoteHost) {
        config.setHost(remoteHost);
    }

    public void setRemotePort(int remotePort) {
        config.setPort(remotePort);
    }

    public void setLinkingTimeout(int linkingTimeout) {
        config.setLinkingTimeout(linkingTimeout);
    }
}
