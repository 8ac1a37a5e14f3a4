package com.fensalor.esb.base.common.model;

import java.io.Serializable;

/**
 * A client/server pair of MQ router names, passed to IAMQManager.addServer/removeServer.
 */
public class ServerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Router name of the client side.
     */
    private String clientName;

    /**
     * Router name of the server side.
     */
    private String serverName;

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return "ServerInfo [clientName=" + clientName + ", serverName=" + serverName + "]";
    }
}
