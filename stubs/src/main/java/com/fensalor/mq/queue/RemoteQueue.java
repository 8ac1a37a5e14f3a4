/* Stand-in for the MQ server's remote queue (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.queue;

import com.fensalor.mq.config.resource.RemoteQueueConfig;
import com.fensalor.mq.resource.ManagedQueue;
import com.fensalor.mq.resource.ManagedQueueMBean;
import com.fensalor.mq.resource.ManagedRemoteQueueMBean;

/**
 * A queue that stands for a destination of a remote router; its messages wait here until the
 * linker bound to it takes them there.
 */
public class RemoteQueue extends ManagedQueue implements ManagedRemoteQueueMBean {

    public RemoteQueue(RemoteQueueConfig config) {
        super(config);
    }

    protected Class<? extends ManagedQueueMBean> getMBeanInterface() {
        return ManagedRemoteQueueMBean.class;
    }

    private RemoteQueueConfig remoteConfig() {
        return (RemoteQueueConfig) getConfig();
    }

    public void setRemoteRouter(String remoteRouter) {
        remoteConfig().setRemoteRouter(remoteRouter);
    }

    public void setRemoteDest(String remoteDest) {
        remoteConfig().setRemoteDest(remoteDest);
    }

    public void setBindingLinker(String bindingLinker) {
        remoteConfig().setBindingLinker(bindingLinker);
    }

    public void setDestType(String destType) {
        remoteConfig().setDestType(destType);
    }
}
