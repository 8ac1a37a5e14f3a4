/*
 * Exposes the control center's manager interfaces, covering processes, web services, data sources,
 * file browsing, scheduling, load balancing, MBeans, system info and the OPC adapter. Each getter
 * delegates to createProxy, which passes the interface class and the control-center address from
 * ConnectorConfig to the shared InterfaceManager. Routing and timeout therefore follow that
 * manager's settings. A new proxy is produced on every call, and nothing is cached in this class.
 */
package com.fensalor.esb.base.connector;

import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.control.IControlManager;
import com.fensalor.esb.base.control.IDataSourceControlManager;
import com.fensalor.esb.base.control.IEmailRequestControlManager;
import com.fensalor.esb.base.control.IExcelControlManager;
import com.fensalor.esb.base.control.IFTPFileBrowserControlManager;
import com.fensalor.esb.base.control.IFileBrowserControlManager;
import com.fensalor.esb.base.control.ILBControlManager;
import com.fensalor.esb.base.control.IMBeanControlManager;
import com.fensalor.esb.base.control.IProcessControlManager;
import com.fensalor.esb.base.control.ISysInfoControlManager;
import com.fensalor.esb.base.control.IWSControlManager;
import com.fensalor.esb.base.resource.adapter.opc.IOPCAdapterManager;
import com.fensalor.esb.base.resource.scheduler.ISchedulerControlManager;

import java.io.IOException;

public class ControlCenter {

    /**
     * Shared with the other server facades created by the same manager; it holds the client, route
     * and timeout used for every proxy.
     */
    private InterfaceManager interfaceManager;

    public ControlCenter(InterfaceManager interfaceManager) {
        this.interfaceManager = interfaceManager;
    }


    /**
     * Looks up getControlCenterConfig at call time, so a changed address in ConnectorConfig
     * reaches proxies created afterwards.
     */
    private <T> T createProxy(Class<T> tClass) throws IOException {
        return interfaceManager.createProxy(tClass, ConnectorConfig.INSTANCE.getControlCenterConfig());
    }

    public IControlManager getControlManager() throws IOException {
        return createProxy(IControlManager.class);
    }

    /**
     * Getter names here drop the Control part of the interface name. InterfaceUtil indexes these
     * getters by return type, not by name, so the shortened names do not affect lookup.
     */
    public IDataSourceControlManager getDataSourceManager() throws IOException{
        return  createProxy(IDataSourceControlManager.class);
    }

    public IEmailRequestControlManager getEmailRequestManager() throws IOException{
        return  createProxy(IEmailRequestControlManager.class);
    }

    public IFileBrowserControlManager getFileBrowserManager() throws IOException{
        return  createProxy(IFileBrowserControlManager.class);
    }

    public IFTPFileBrowserControlManager getFTPFileBrowserManager() throws IOException{
        return  createProxy(IFTPFileBrowserControlManager.class);
    }

    public IProcessControlManager getProcessManager() throws IOException{
        return  createProxy(IProcessControlManager.class);
    }

    public IWSControlManager getWebserviceManager() throws IOException{
        return  createProxy(IWSControlManager.class);
    }

    public ISchedulerControlManager getSchedulerControlManager() throws IOException {
        return createProxy(ISchedulerControlManager.class);
    }

    public IExcelControlManager getExcelControlManager() throws IOException {
        return createProxy(IExcelControlManager.class);
    }

    public ILBControlManager getLBControlManager() throws IOException {
        return createProxy(ILBControlManager.class);
    }

    public IMBeanControlManager getMBeanControlManager() throws IOException {
        return createProxy(IMBeanControlManager.class);
    }

    public ISysInfoControlManager getSysInfoControlManager() throws IOException {
        return createProxy(ISysInfoControlManager.class);
    }
    public IOPCAdapterManager getOPCAdapterManager() throws IOException {
        return createProxy(IOPCAdapterManager.class);
    }
}
