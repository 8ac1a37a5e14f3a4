/* Stand-in for the MQ server's local file pool configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.file;

/**
 * Settings of a file pool on this server.
 */
public class LocalFilePoolConfig extends FilePoolConfig {

    private static final long serialVersionUID = 1L;

    private boolean delete;
    private int receiveTimes;

    public LocalFilePoolConfig(String name) {
        super(name);
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public int getReceiveTimes() {
        return receiveTimes;
    }

    public void setReceiveTimes(int receiveTimes) {
        this.receiveTimes = receiveTimes;
    }
}
