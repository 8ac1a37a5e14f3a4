/* Stand-in for the MQ server's file transport service (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.file.server;

import com.fensalor.mq.file.server.manage.LocalFilePoolManager;
import com.fensalor.mq.file.server.manage.RemoteFilePoolManager;

/**
 * The file transport of the MQ server in this JVM: its local and its remote file pools.
 */
public class FileTransportService {

    private static final FileTransportService INSTANCE = new FileTransportService();

    private final LocalFilePoolManager localFilePoolMgr = new LocalFilePoolManager();
    private final RemoteFilePoolManager remoteFilePoolMgr = new RemoteFilePoolManager();

    private FileTransportService() {
    }

    public static FileTransportService getInstance() {
        return INSTANCE;
    }

    public LocalFilePoolManager getLocalFilePoolMgr() {
        return localFilePoolMgr;
    }

    public RemoteFilePoolManager getRemoteFilePoolMgr() {
        return remoteFilePoolMgr;
    }
}
