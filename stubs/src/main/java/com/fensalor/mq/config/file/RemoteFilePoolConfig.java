/* Stand-in for the MQ server's remote file pool configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.file;

/**
 * Settings of a file pool that sends its files to other destinations.
 */
public class RemoteFilePoolConfig extends FilePoolConfig {

    private static final long serialVersionUID = 1L;

    private String destinations;
    private int msgPriorty;

    public RemoteFilePoolConfig(String name) {
        super(name);
    }

    public String getDestinations() {
        return destinations;
    }

    public void setDestinations(String destinations) {
        this.destinations = destinations;
    }

    /** Message priority; the name keeps the host's spelling. */
    public int getMsgPriorty() {
        return msgPriorty;
    }

    public void setMsgPriorty(int msgPriorty) {
        this.msgPriorty = msgPriorty;
    }
}
