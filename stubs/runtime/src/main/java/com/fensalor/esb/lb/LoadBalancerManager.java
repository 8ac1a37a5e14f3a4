/*
 * Stand-in for the load balancer (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.lb;

import com.fensalor.esb.base.connector.config.AddressInfo;
import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.lb.ILoadBalancerManager;
import com.fensalor.net.Muxer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * What the control centre registers with the load balancer: the monitors and SRs (once each), the
 * manager's address, and the runtime servers it balances over. Its public address is the one it
 * listens on. The stand-in forwards no traffic, so it only keeps what it is told.
 */
public class LoadBalancerManager implements ILoadBalancerManager {

    private final Set<InetSocketAddress> monitorsAndSRs = new CopyOnWriteArraySet<InetSocketAddress>();

    private volatile InetSocketAddress managerAddress;

    private volatile RuntimeServerAddressConfig leaderRuntimeServer;

    private volatile List<RuntimeServerAddressConfig> followerRuntimeServers = new ArrayList<RuntimeServerAddressConfig>();

    public boolean isEnabled() {
        throw new UnsupportedOperationException("not called by the control centre");
    }

    public void initManagerAddress(String emsIP, int emsPort) throws ESBException {
        managerAddress = InetSocketAddress.createUnresolved(emsIP, emsPort);
    }

    public void refreshRuntimeServerConfig(RuntimeServerAddressConfig leaderServerConfigInfo,
            List<RuntimeServerAddressConfig> followerConfigList) throws ESBException {
        leaderRuntimeServer = leaderServerConfigInfo;
        followerRuntimeServers = followerConfigList == null ? new ArrayList<RuntimeServerAddressConfig>()
                : new ArrayList<RuntimeServerAddressConfig>(followerConfigList);
    }

    public AddressInfo getLBAddressInfo() {
        AddressInfo address = new AddressInfo();
        address.setIp(Muxer.getMuxer().getHost());
        address.setPort(String.valueOf(Muxer.getMuxer().getPort()));
        return address;
    }

    public void addMonitorAndSR(String ems, int port) throws ESBException {
        monitorsAndSRs.add(InetSocketAddress.createUnresolved(ems, port));
    }
}
