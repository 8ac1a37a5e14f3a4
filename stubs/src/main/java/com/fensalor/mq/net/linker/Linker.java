/* Stand-in for the MQ server's linker (host product, not rebuilt): its settings and its state. */
package com.fensalor.mq.net.linker;

import com.fensalor.mq.config.linker.LinkerConfig;
import com.fensalor.mq.config.linker.LinkerType;
import com.fensalor.mq.net.stats.MQMessageAccepterStats;
import com.fensalor.mq.net.stats.MQMessageDispatcherStats;
import com.fensalor.mq.resource.ManagedResource;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

/**
 * One linker between this router and a remote one. The stand-in's linker keeps its settings and
 * its state and carries no messages, so its statistics hold no entries.
 */
public abstract class Linker extends ManagedResource implements LinkerMBean {

    private final LinkerConfig config;

    protected Linker(LinkerConfig config) {
        this.config = config;
    }

    public abstract LinkerType getLinkerType();

    public LinkerConfig getConfig() {
        return config;
    }

    public ObjectName getObjectName() {
        return config.getObjectName();
    }

    public List<MQMessageAccepterStats> getMessageAccepterStats() {
        return new ArrayList<MQMessageAccepterStats>();
    }

    public List<MQMessageDispatcherStats> getMessageDispatcherStats() {
        return new ArrayList<MQMessageDispatcherStats>();
    }

    public void setTargetLinker(String targetLinker) {
        config.setTargetLinker(targetLinker);
    }

    public void setTargetRouter(String targetRouter) {
        config.setTargetRouter(targetRouter);
    }

    public void setRetryInterval(long retryInterval) {
        config.setRetryInterval(retryInterval);
    }

    public void setPingTimeout(int pingTimeout) {
        config.setPingTimeout(pingTimeout);
    }

    public void setPassphrase(String passphrase) {
        config.setPassphrase(passphrase);
    }
}
