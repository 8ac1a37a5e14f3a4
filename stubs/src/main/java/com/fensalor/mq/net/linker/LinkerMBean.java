/* Stand-in for the MQ server's linker MBean (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.net.linker;

import com.fensalor.mq.net.stats.MQMessageAccepterStats;
import com.fensalor.mq.net.stats.MQMessageDispatcherStats;

import java.util.List;

/**
 * The MBean of one linker: its state, its statistics and its settings.
 */
public interface LinkerMBean {

    /** "Running" or "Stopped". */
    String getStateString();

    /** The statistics of the messages this linker accepted from the remote router. */
    List<MQMessageAccepterStats> getMessageAccepterStats();

    /** The statistics of the messages this linker sent to the remote router. */
    List<MQMessageDispatcherStats> getMessageDispatcherStats();

    void setTargetLinker(String targetLinker);

    void setTargetRouter(String targetRouter);

    void setRetryInterval(long retryInterval);

    void setPingTimeout(int pingTimeout);

    void setPassphrase(String passphrase);
}
