/* Stand-in for the MQ server's remote file pool manager (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.file.server.manage;

import com.fensalor.mq.config.file.RemoteFilePoolConfig;

/**
 * Manages the file pools whose files go to other destinations.
 */
public class RemoteFilePoolManager extends FilePoolManager<RemoteFilePoolConfig> {

    protected ManagedFilePool newPool(RemoteFilePoolConfig config) {
        return new ManagedRemoteFilePool(config);
    }
}
