/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime.common;

import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.runtime.IRuntimeManager;
import com.fensalor.esb.runtime.process.ProcessRuntimeManager;
import com.fensalor.esb.runtime.ws.WSRuntimeManager;

/**
 * Keeps the addresses and the id the control centre hands this runtime server (the stand-in talks
 * to neither address on its own), and stops what it runs when told to.
 */
public class RuntimeManager implements IRuntimeManager {

    private static final RuntimeManager INSTANCE = new RuntimeManager();

    private volatile AddressConfig managerAddress;

    private volatile AddressConfig lbAddress;

    private volatile int runtimeServerId;

    public static RuntimeManager getInstance() {
        return INSTANCE;
    }

    public void stopAll() throws ESBException {
        ProcessRuntimeManager.getInstance().stopAll();
        WSRuntimeManager.getInstance().stopAll();
    }

    public void initManagerAndLbAddress(AddressConfig managerAddress, AddressConfig lbAddress) throws ESBException {
        this.managerAddress = managerAddress;
        this.lbAddress = lbAddress;
    }

    public void setRuntimeServerId(int serverId) throws ESBException {
        this.runtimeServerId = serverId;
    }
}
