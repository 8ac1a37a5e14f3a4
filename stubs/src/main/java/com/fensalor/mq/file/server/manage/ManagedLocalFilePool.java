/* Stand-in for the MQ server's local file pool (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.file.server.manage;

import com.fensalor.mq.config.file.LocalFilePoolConfig;

/**
 * A file pool of this router.
 */
public class ManagedLocalFilePool extends ManagedFilePool implements ManagedLocalFilePoolMBean {

    private final LocalFilePoolConfig config;

    public ManagedLocalFilePool(LocalFilePoolConfig config) {
        super(config, "local");
        this.config = config;
    }

    public void setDelete(boolean delete) {
        config.setDelete(delete);
    }

    public void setReceiveTimes(int receiveTimes) {
        config.setReceiveTimes(receiveTimes);
    }
}
