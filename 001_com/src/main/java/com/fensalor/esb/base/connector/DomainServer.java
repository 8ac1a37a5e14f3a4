/*
 * Provides a proxy for the domain manager interface through the shared InterfaceManager, passing
 * the MQ address from ConnectorConfig as the target configuration for createProxy.
 */
package com.fensalor.esb.base.connector;

import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.domain.IDomainManager;

import java.io.IOException;

public class DomainServer {
    private InterfaceManager interfaceManager;
    public DomainServer(InterfaceManager interfaceManager) {
        this.interfaceManager = interfaceManager;
    }

    public IDomainManager getDomainManager() throws IOException {
        return createProxy(IDomainManager.class);
    }

    private <T> T createProxy(Class<T> tClass) throws IOException {
        return interfaceManager.createProxy(tClass, ConnectorConfig.INSTANCE.getMqConfig());
    }
}
