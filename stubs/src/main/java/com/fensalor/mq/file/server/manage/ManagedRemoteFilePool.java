/* Stand-in for the MQ server's remote file pool (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.file.server.manage;

import com.fensalor.mq.config.file.RemoteFilePoolConfig;

/**
 * A file pool whose files go to other destinations.
 */
public class ManagedRemoteFilePool extends ManagedFilePool implements ManagedRemoteFilePoolMBean {

    private final RemoteFilePoolConfig config;

    public ManagedRemoteFilePool(RemoteFilePoolConfig config) {
        super(config, "remote");
        this.config = config;
    }

    public void setDestinations(String destinations) {
        config.setDestinations(destinations);
    }

    public void setMsgPriority(int msgPriority) {
        config.setMsgPriorty(msgPriority);
    }
}
