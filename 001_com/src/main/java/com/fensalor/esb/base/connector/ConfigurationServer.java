/*
 * Gives typed access to the configuration server's manager interfaces, from data sources and
 * processes to users, licences and system variables. Each getter goes through createProxy, which
 * asks the shared InterfaceManager for a proxy bound to the configuration server address held in
 * ConnectorConfig. How the proxy reaches its target (in-process, socket or MQ route) is decided
 * there, not here. getFileClient differs from the others: it first fetches the file-transfer
 * manager, asks it for an address and opens a FileClient on that host and port.
 */
package com.fensalor.esb.base.connector;

import com.fensalor.esb.base.category.ICategoryManager;
import com.fensalor.esb.base.communication.file.FileClient;
import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.license.ILicenseConfigManager;
import com.fensalor.esb.base.monitor.ILogClearConfigManager;
import com.fensalor.esb.base.monitor.IWSMonitorManager;
import com.fensalor.esb.base.resource.adapter.k3cloud.IK3WSManager;
import com.fensalor.esb.base.resource.cdc.ICDCConfigManager;
import com.fensalor.esb.base.resource.certificate.ICertificateConfigManager;
import com.fensalor.esb.base.resource.datasource.IDataBaseInfoConfigManager;
import com.fensalor.esb.base.resource.datasource.IDataSourceConfigManager;
import com.fensalor.esb.base.resource.datasource.IDataSourceDriverConfigManager;
import com.fensalor.esb.base.resource.filetrans.IFileTransConfigManager;
import com.fensalor.esb.base.resource.flashback.IFlashbackConfigManager;
import com.fensalor.esb.base.resource.messageset.IMessageSetConfigManager;
import com.fensalor.esb.base.resource.process.IProcessConfigManager;
import com.fensalor.esb.base.resource.scheduler.ISchedulerConfigManager;
import com.fensalor.esb.base.resource.socketproxy.ISocketProxyConfigManager;
import com.fensalor.esb.base.resource.systemvar.ISystemVarManager;
import com.fensalor.esb.base.resource.trigger.ITriggerConfigManager;
import com.fensalor.esb.base.resource.ws.IWSConfigManager;
import com.fensalor.esb.base.usermanager.IUserLoginManager;
import com.fensalor.esb.base.usermanager.IUserManager;

import java.io.IOException;
import java.net.UnknownHostException;

public class ConfigurationServer {
    /**
     * Source of all proxies; its client, route and timeout settings apply to every getter below.
     */
    private InterfaceManager interfaceManager;

    public ConfigurationServer(InterfaceManager interfaceManager) {
        this.interfaceManager = interfaceManager;
    }

    public ICDCConfigManager getCDCConfigManager() throws IOException {
        return createProxy(ICDCConfigManager.class);
    }

    public IDataSourceConfigManager getDataSourceConfigManager() throws IOException{
        return createProxy(IDataSourceConfigManager.class);
    }

    public IDataSourceDriverConfigManager getDataSourceDriverConfigManager() throws IOException {
        return createProxy(IDataSourceDriverConfigManager.class);
    }

    public IDataBaseInfoConfigManager getDataBaseInfoConfigManager() throws IOException{
        return createProxy(IDataBaseInfoConfigManager.class);
    }

    /**
     * UnknownHostException is a subclass of IOException, so the extra throws clause adds nothing
     * that callers must handle separately.
     */
    public IProcessConfigManager getProcessConfigManager() throws UnknownHostException,IOException {
        return createProxy(IProcessConfigManager.class);
    }

    public IWSConfigManager getWSConfigManager() throws UnknownHostException, IOException {
        return createProxy(IWSConfigManager.class);
    }

    public ITriggerConfigManager getTriggerConfigManager() throws IOException {
        return createProxy(ITriggerConfigManager.class);
    }

    public ICategoryManager getCategoryManager() throws UnknownHostException, IOException {
        return createProxy(ICategoryManager.class);
    }

    public IFlashbackConfigManager getFlashbackConfigManager() throws IOException{
        return createProxy(IFlashbackConfigManager.class);
    }
    public IMessageSetConfigManager getMessageSetConfigManager() throws IOException{
        return createProxy(IMessageSetConfigManager.class);
    }
    public ICertificateConfigManager getCertificateConfigManager() throws IOException{
        return createProxy(ICertificateConfigManager.class);
    }
    public ISocketProxyConfigManager getSocketProxyConfigManager() throws IOException{
        return createProxy(ISocketProxyConfigManager.class);
    }
    public IFileTransConfigManager getFileTransConfigManager()  throws IOException{
        return createProxy(IFileTransConfigManager.class);
    }
    public ILogClearConfigManager getLogClearConfigManager()  throws IOException{
        return createProxy(ILogClearConfigManager.class);
    }
    public IUserManager getUserManager() throws IOException {
        return createProxy(IUserManager.class);
    }
    public IWSMonitorManager getWSMonitorManager() throws IOException {
        return createProxy(IWSMonitorManager.class);
    }
    /**
     * Opens a direct file-transfer connection instead of returning a proxy; the address comes from
     * a remote call on the file-transfer manager, not from ConnectorConfig.
     */
    public FileClient getFileClient() throws IOException {
        IFileTransConfigManager fileTransConfigManager = getFileTransConfigManager();
        AddressConfig addressConfig = fileTransConfigManager.getConfigServerAddress();
        // Without a configured address there is nothing to connect to, so callers get null and
        // must check for it before use.
        if(addressConfig == null)
            return null;
        // A new FileClient is made per call; nothing here keeps or closes it, so that falls to the
        // caller.
        FileClient client = new FileClient(addressConfig.getHost(), addressConfig.getPort());
        return client;
    }
    public ISchedulerConfigManager getSchedulerConfigManager() throws IOException {
        return createProxy(ISchedulerConfigManager.class);
    }
    public IUserLoginManager getUserLoginManager() throws IOException {
        return createProxy(IUserLoginManager.class);
    }
    public ILicenseConfigManager getLicenseConfigManager() throws IOException {
        return createProxy(ILicenseConfigManager.class);
    }
    public ISystemVarManager getSystemVarManager() throws IOException {
        return createProxy(ISystemVarManager.class);
    }

    public IK3WSManager getK3WSManager() throws IOException {
        return createProxy(IK3WSManager.class);
    }

    /**
     * Reads getConfigurationServerConfig on each call, so proxies created after a config change
     * target the new address.
     */
    private <T> T createProxy(Class<T> tClass) throws IOException {
        return interfaceManager.createProxy(tClass, ConnectorConfig.INSTANCE.getConfigurationServerConfig());
    }
}
