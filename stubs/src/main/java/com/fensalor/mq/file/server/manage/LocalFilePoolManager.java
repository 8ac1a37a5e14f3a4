/* Stand-in for the MQ server's local file pool manager (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.file.server.manage;

import com.fensalor.mq.config.file.LocalFilePoolConfig;

/**
 * Manages the file pools of this router.
 */
public class LocalFilePoolManager extends FilePoolManager<LocalFilePoolConfig> {

    protected ManagedFilePool newPool(LocalFilePoolConfig config) {
        return new ManagedLocalFilePool(config);
    }
}
