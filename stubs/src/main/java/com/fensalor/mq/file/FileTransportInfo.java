/* Stand-in for the MQ server's file transport record (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.file;

import java.io.Serializable;

/**
 * One file held in a file pool: its id (the name it is kept under) and its size. Passed through
 * the project's remote calls, so it is Serializable.
 */
public class FileTransportInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private long size;

    public FileTransportInfo(String uuid, long size) {
        this.uuid = uuid;
        this.size = size;
    }

    public String getUuid() {
        return uuid;
    }

    public long getSize() {
        return size;
    }
}
