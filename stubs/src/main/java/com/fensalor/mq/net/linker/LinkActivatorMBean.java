/* Stand-in for the MQ server's link activator MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.net.linker;

/**
 * The MBean of a linker that connects out to a remote router.
 */
public interface LinkActivatorMBean extends LinkerMBean {

    void setRemoteHost(String remoteHost);

    void setRemotePort(int remotePort);

    void setLinkingTimeout(int linkingTimeout);
}
