/* Stand-in for the MQ server's remote file pool MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.file.server.manage;

import com.fensalor.mq.file.FileTransportInfo;

import java.util.List;

/**
 * The MBean of a file pool whose files go to other destinations.
 */
public interface ManagedRemoteFilePoolMBean {

    List<FileTransportInfo> listFilePoolUnits();

    /** The bytes of the pool's files. */
    long getPoolCurSize();

    /** "Running" or "Stopped". */
    String getStateString();

    /** Deletes the file of that id; false when the pool holds none. */
    boolean removeFileUnit(String uuid);

    /** Deletes every file of the running pool. */
    void clearFilePool() throws Exception;

    void restart() throws Exception;

    void setBlocking(boolean blocking);

    void setCacheSize(int cacheSize);

    void setDescription(String description);

    void setMaxSize(long maxSize);

    void setMsgSize(int msgSize);

    void setDestinations(String destinations);

    void setMsgPriority(int msgPriority);
}
