/* Stand-in for the MQ server's remote queue MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.resource;

/**
 * The MBean of a remote queue: also where its messages go.
 */
public interface ManagedRemoteQueueMBean extends ManagedQueueMBean {

    void setRemoteRouter(String remoteRouter);

    void setRemoteDest(String remoteDest);

    void setBindingLinker(String bindingLinker);

    void setDestType(String destType);
}
