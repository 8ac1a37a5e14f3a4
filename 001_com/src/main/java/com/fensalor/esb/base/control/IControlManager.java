/*
 * Declares the operations on runtime servers: adding one from a host, an address, a port and a
 * local flag, then updating, removing and reading it back by its int id. It also declares a check
 * and a switch of the main server, a proxy lookup by host and port, the manager server's info and
 * a ping.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.control.model.ManagerServerInfo;
import com.fensalor.esb.base.control.model.RuntimeServerInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

@ImplClass(className = "com.fensalor.esb.control.manager.ControlManager", aopListenerClass = ESBAopListener.class)
public interface IControlManager {
    /**
     * The add returns void and takes no id, so in this interface a new server's id can be found
     * only through getAllRuntimeServerInfos.
     */
    public void addRuntimeServer(String host, String address, int port, boolean isLocal) throws ESBException;
    public void updateRuntimeAddress(int id, String host, String address, int port, boolean isLocal) throws ESBException;
    public void removeRuntimeServer(int id) throws ESBException;
    public RuntimeServerInfo getRuntimeServerInfo(int id);

    public List<RuntimeServerInfo> getAllRuntimeServerInfos();

    public boolean existsMain();
    public void exchageMainServer(int id) throws ESBException;

    public boolean existProxy(String host, int port);

    public ManagerServerInfo getManagerServerInfo() throws ESBException;

    public boolean pingFromManager(String hostname, int runtimeServeId, int port);
}
