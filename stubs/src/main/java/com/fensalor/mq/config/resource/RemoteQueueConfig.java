/* Stand-in for the MQ server's remote queue configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.resource;

/**
 * Settings of a queue that stands for a queue or topic of a remote router: messages put here go
 * to {@code remoteDest} on {@code remoteRouter} through the linker {@code bindingLinker}.
 */
public class RemoteQueueConfig extends QueueConfig {

    private static final long serialVersionUID = 1L;

    private String remoteRouter;
    private String remoteDest;
    private String bindingLinker;
    /** The kind of the remote destination, e.g. "Queue" or "Topic". */
    private String destType;

    public RemoteQueueConfig(String name) {
        super(name);
    }

    public QueueType getQueueType() {
        return QueueType.Remote;
    }

    public String getRemoteRouter() {
        return remoteRouter;
    }

    public void setRemoteRouter(String remoteRouter) {
        this.remoteRouter = remoteRouter;
    }

    public String getRemoteDest() {
        return remoteDest;
    }

    public void setRemoteDest(String remoteDest) {
        this.remoteDest = remoteDest;
    }

    public String getBindingLinker() {
        return bindingLinker;
    }

    public void setBindingLinker(String bindingLinker) {
        this.bindingLinker = bindingLinker;
    }

    public String getDestType() {
        return destType;
    }

    public void setDestType(String destType) {
        this.destType = destType;
    }
}
