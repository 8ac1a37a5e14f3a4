/*
 * Tracks which processes and web services one runtime server, reached through a
 * RuntimeServerProxy, is running, and sends start, stop, deploy and data-source commands to that
 * server's remote managers. Each lifecycle method calls a manager taken from
 * proxy.getRuntimeServer(). It updates the processes or webServices map and the summed weight only
 * when the call succeeds, so these fields follow what the server has accepted. Single driver and
 * data-source changes read their definitions from the configuration server through
 * InterfaceManager and push them to the runtime server, skipping servers whose address is local.
 * release resets the tracked state without contacting the server.
 */
package com.fensalor.esb.control.proxy;

import com.fensalor.esb.base.common.model.ClusterAttribute;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.IDataSourceConfigManager;
import com.fensalor.esb.base.resource.datasource.IDataSourceDriverConfigManager;
import com.fensalor.esb.base.resource.datasource.IDataSourceDriverRuntimeManager;
import com.fensalor.esb.base.resource.datasource.IDataSourceRuntimeManager;
import com.fensalor.esb.base.resource.datasource.model.DataSourceDriverInfo;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.resource.process.IProcessRuntimeManager;
import com.fensalor.esb.base.resource.process.model.common.ProcessInfo;
import com.fensalor.esb.base.resource.ws.IWSRuntimeManager;
import com.fensalor.esb.base.resource.ws.model.WSCommInfo;
import com.fensalor.esb.base.resource.ws.model.WSPublishedInfo;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo;
import com.fensalor.esb.control.task.model.ClusterInfo;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime Server Proxy's helper Class
 */
public class RuntimeServerProxyHelper {

    private static final Logger logger =
            Logger.getLogger(RuntimeServerProxyHelper.class.getName());

    // 该Runtime Server上面运行的Processes
    private Map<String, ClusterInfo> processes = new ConcurrentHashMap<String, ClusterInfo>();
    //该Runtime Server上发布的WebService
    private Map<String, ClusterInfo> webServices = new ConcurrentHashMap<String, ClusterInfo>();
    //SE/WS配比数之和
    private int weight;
    //Runtime Server Proxy
    private RuntimeServerProxy proxy;

    /**
     * The proxy gives both the remote runtime server used for every manager lookup and the host
     * and port printed in the error logs.
     */
    public RuntimeServerProxyHelper(RuntimeServerProxy proxy){
        this.proxy = proxy;
    }

    /**
     * An id is present only after a successful startProcess and until a successful stopProcess or
     * a release; isContainWebServices follows the same rule with deployWS and stopWS.
     */
    boolean isContainProcesses(String id){
        return processes.containsKey(id);
    }

    boolean isContainWebServices(String id){
        return webServices.containsKey(id);
    }

    /**
     * 初始化数据源驱动及数据源
     * @throws ESBException
     */
    public void initDataSources() throws ESBException{
        // Extended drivers are created on the runtime server before the data sources, in that
        // order. Unlike the single-item methods below, this runs even when the proxy address is
        // local. Any Exception from the four steps, including the manager lookups, is wrapped in
        // one CTRL_CENTER ESBException.
        try{
            List<DataSourceDriverInfo> extendDriverInfoList =
                    getDsDriverConfigManager().getExtendDataSourceDrivers();
            getDSDriverRuntimeManager().createAll(extendDriverInfoList);
            List<DataSourceInfo> dsInfoList = getDSConfigManager().getDataSources();
            getDSRuntimeManager().createAll(dsInfoList);
        }catch (Exception e){
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Init dataSources fail.", e);
        }
    }

    /**
     * 在该Runtime Server上启动Process
     * @param info - 要启动的Process的信息
     * @return true-启动成功，false-启动失败
     * @throws ESBException - 启动Process出错
     */
    public boolean startProcess(ProcessInfo info) throws ESBException {
        boolean success = false;
        try {
            // start returns nothing here, so reaching the next line counts as success; an
            // ESBException goes unchanged to the caller and leaves the maps and weight untouched.
            getProcessRuntimeManager().start(info.getId());
            success = true;
        } catch (ESBException e) {
            success = false;
            throw e;
        }
        if (success) {
            // Storing the cluster attribute and weight lets getProcessesByStatus filter by
            // attribute. Starting the same id twice overwrites the map entry but adds its weight
            // twice.
            processes.put(info.getId(), new ClusterInfo(info.getClusterAttribute(), info.getWeight()));
            weight += info.getWeight();
        } else {
            logger.error("Start Process fail, runtime server [" + proxy.getAddress().getHost() +
                    ":" + proxy.getAddress().getPort() + "], process [" + info.getName() +
                    "(" + info.getId() + ")]",
                    new ESBException(ExceptionCode.CTRL_CENTER,
                            "Runtime server start process method return 'false'."));
        }
        return success;
    }

    /**
     * 在该Runtime Server上停止Process
     * @param info - 要停止的Process的信息
     * @return true-停止成功，false-停止失败
     * @throws ESBException - 停止Process出错
     */
    boolean stopProcess(ProcessInfo info) throws ESBException {
        boolean success = false;
        try {
            // Here the server's boolean reply decides success; false is logged and returned but
            // not thrown.
            success = getProcessRuntimeManager().stop(info.getId());
        } catch (ESBException e) {
            logger.error("Stop Process fail, runtime server [" + proxy.getAddress().getHost() +
                    ":" + proxy.getAddress().getPort() + "], process [" + info.getName() + "(" + info.getId() + ")]", e);
            throw e;
        }
        if (success) {
            // The amount subtracted comes from the passed info, not the stored entry. Example:
            // processes of weight 2 and 3 plus a web service of weight 1 give weight 6; a
            // successful stop of the weight-3 process leaves 3.
            processes.remove(info.getId());
            weight -= info.getWeight();
        } else {
            logger.error("Stop Process fail, runtime server [" + proxy.getAddress().getHost() +
                    ":" + proxy.getAddress().getPort() + "], process [" + info.getName() +
                    "(" + info.getId() + ")]",
                    new ESBException(ExceptionCode.CTRL_CENTER,
                            "Runtime server stop process method return 'false'."));
        }
        return success;
    }

    /**
     * 在该Runtime Server上部署WebService
     * @param info - 要部署的WebService的信息
     * @return true-部署成功，false-部署失败
     * @throws ESBException - 部署WebService出错
     */
    boolean deployWS(WSCommInfo info) throws ESBException {
        boolean success = false;
        try {
            // As with stopProcess, the server's boolean reply decides whether the deploy is
            // recorded; an ESBException is logged with host, port, name and id and then rethrown.
            success = getWSRuntimeManager().deploy(info.getId());
        }
        catch (ESBException e) {
            logger.error("Deploy webservice fail, runtime server [" + proxy.getAddress().getHost() +
                    ":" + proxy.getAddress().getPort() + "], webservice [" + info.getName() +
                    "(" + info.getId() + ")]", e);
            throw e;
        }
        if (success) {
            // Web services add to the same weight counter as processes, so weight is the total for
            // both kinds on this server.
            webServices.put(info.getId(), new ClusterInfo(info.getClusterAttribute(), info.getWeight()));
            weight += info.getWeight();
        } else {
            logger.error("Deploy webservice fail, runtime server [" + proxy.getAddress().getHost() +
                    ":" + proxy.getAddress().getPort() + "], process [" + info.getName() +
                    "(" + info.getId() + ")]",
                    new ESBException(ExceptionCode.CTRL_CENTER,
                            "Runtime server deploy webservice method return 'false'."));
        }
        return success;
    }

    /**
     * 按ID UnDeploy该Runtime Server上的WebService
     * @param info - 要停止的WebService的信息
     * @return true-停止成功，false-停止失败
     * @throws ESBException - 停止WebService出错
     */
    public synchronized boolean stopWS(WSCommInfo info) throws ESBException {
        // Unlike stopProcess and deployWS, this method is synchronized on the helper, so it never
        // runs at the same time as the other synchronized web-service methods on the same
        // instance.
        boolean success = false;
        try {
            success = getWSRuntimeManager().stop(info.getId());
        }
        catch (ESBException e) {
            logger.error("Undeploy webservice fail, runtime server [" + proxy.getAddress().getHost() +
                    ":" + proxy.getAddress().getPort() + "], webservice [" + info.getName() +
                    "(" + info.getId() + ")]", e);
            throw e;
        }
        if (success) {
            // Removal and subtraction happen only on a true reply; on false the entry stays and
            // isContainWebServices still reports the id.
            webServices.remove(info.getId());
            weight -= info.getWeight();
        } else {
            logger.error("Undeploy webservice fail, runtime server [" + proxy.getAddress().getHost() +
                    ":" + proxy.getAddress().getPort() + "], process [" + info.getName() +
                    "(" + info.getId() + ")]",
                    new ESBException(ExceptionCode.CTRL_CENTER,
                            "Runtime server undeploy webservice method return 'false'."));
        }
        return success;
    }

    /**
     * 从该Runtime Server上获取此动态列表集合信息
     * @throws ESBException - 获取列表集合信息出错
     */
    public synchronized Map<String, WSPublishedInfo> getWSPublishedInfoList(String categoryId) throws ESBException {
        try {
            // The server's map is returned as is. On failure the error is logged with this
            // server's host and port and rethrown, so the caller still gets the original
            // exception.
            return getWSRuntimeManager().getWSPublishedInfos(categoryId);
        } catch (ESBException e) {
            logger.error("get webservice PublishedInfos fail, runtime server [" +
                    proxy.getAddress().getHost() + ":" +
                    proxy.getAddress().getPort()  + "]", e);
            throw e;
        }
    }

    /**
     * 从该Runtime Server上获取所有发布的服务 WsdlMap信息
     * @throws ESBException - 获取列表集合信息出错
     */
    public synchronized Map<String, String> getDeployedWsdlMap() throws ESBException{
        try {
            // Same log-and-rethrow pattern as getWSPublishedInfoList, with no change to local
            // state.
            return getWSRuntimeManager().getDeployedWsdlMap();
        } catch (ESBException e) {
            logger.error("get webservice wsdl map fail, runtime server [" +
                    proxy.getAddress().getHost() + ":" +
                    proxy.getAddress().getPort()  + "]", e);
            throw e;
        }
    }

    public synchronized WSPublishedInfo getWSPublishedInfoById(String serviceId) throws ESBException {
        WSPublishedInfo info = null;
        try {
            // Whatever the server returns, null included, is passed back unchanged.
            info = getWSRuntimeManager().getWSPublishedInfoById(serviceId);
        }catch (ESBException e){
            logger.error("get webservice PublishedInfo by id fail, runtime server [" +
                    proxy.getAddress().getHost() + ":" +
                    proxy.getAddress().getPort()  + "]", e);
            throw e;
        }
        return info;
    }

    public synchronized void updateWSPublishedInfoStatus(String serviceId, WSStateInfo.RegisterState status) throws ESBException {
        // No logging or wrapping here: an ESBException from the lookup or the update reaches the
        // caller directly, and the helper's maps are not touched.
        getWSRuntimeManager().updateWSPublishedInfoStatus(serviceId, status);
    }

    /**
     * 根据实例Id获取运行信息
     * @param processInstanceId -实例Id
     * @return String 运行信息
     * @throws ESBException - 获取运行信息出错
     */
    String getRunInfoByProcessesId(String processInstanceId, String processId,
                                           Date startDate, Date endDate) throws ESBException {
        String message = null;
        try {
            // The instance id, process id and date range go to the server unchanged; only the two
            // ids appear in the error log before the exception is rethrown.
            message = getProcessRuntimeManager()
                    .getRunInfoByProcessesId(processInstanceId, processId, startDate, endDate);
        }catch (ESBException e){
            logger.error("get runtime info error :processInstanceId = " + processInstanceId +
                    ",processId =" + processId, e);
            throw e;
        }
        return message;
    }

    public Map<String, ClusterInfo> getProcesses() {
        // A copy is returned, so callers can iterate over it or change it without affecting the
        // live map that start and stop update.
        return new HashMap<String, ClusterInfo>(processes);
    }

    public Map<String, ClusterInfo> getWebServices() {
        return new HashMap<String, ClusterInfo>(webServices);
    }

    /**
     * Builds a new map holding only the processes whose recorded cluster attribute equals the
     * argument; the ClusterInfo values are shared with the live map.
     */
    public Map<String, ClusterInfo> getProcessesByStatus(ClusterAttribute clusterAttribute){
        Map<String, ClusterInfo> result = new HashMap<String, ClusterInfo>();
        // Iterating a ConcurrentHashMap does not throw on concurrent change, so a start or stop
        // running at the same moment may or may not show in the result.
        for(Map.Entry<String, ClusterInfo> entry : processes.entrySet()){
            if (entry.getValue().getClusterAttribute().equals(clusterAttribute)){
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public Map<String, ClusterInfo> getWSByStatus(ClusterAttribute clusterAttribute){
        // Returns a fresh HashMap of matching web services whose ClusterInfo objects are shared
        // with the live map.
        Map<String, ClusterInfo> result = new HashMap<String, ClusterInfo>();
        for(Map.Entry<String, ClusterInfo> entry : webServices.entrySet()){
            if (entry.getValue().getClusterAttribute() == clusterAttribute){
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * 创建数据源驱动
     * @param extendDbType 数据源扩展数据库类型
     * @throws ESBException - 添加数据源驱动出错
     */
    public void createDsDriver(String extendDbType) throws ESBException{
        try {
            // Servers whose address reports isLocal are skipped entirely: nothing is fetched from
            // the configuration server for them and the method returns normally.
            if (!proxy.getAddress().isLocal()){
                // The driver definition is read from the configuration server by type at call
                // time, so the runtime server gets whatever is stored there now.
                DataSourceDriverInfo dsDriverInfo = getDsDriverConfigManager()
                        .getDataSourceDriver(extendDbType);
                getDSDriverRuntimeManager().create(dsDriverInfo);
            }
        }catch (Exception e){
            // Catching Exception also wraps unchecked exceptions and the ESBExceptions from the
            // manager lookups, so any Exception surfaces as a CTRL_CENTER ESBException naming the
            // driver type.
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Create dataSource " +
                    "driver fail, dataSource driver type: " + extendDbType, e);
        }
    }

    /**
     * 更新数据源驱动
     * @param extendDbType 数据源扩展数据库类型
     * @throws ESBException - 更新数据源驱动出错
     */
    public void updateDsDriver(String extendDbType) throws ESBException {
        try {
            // Same local skip and configuration lookup as createDsDriver, but the runtime
            // manager's update is called.
            if (!proxy.getAddress().isLocal()){
                DataSourceDriverInfo dsDriverInfo = getDsDriverConfigManager()
                        .getDataSourceDriver(extendDbType);
                getDSDriverRuntimeManager().update(dsDriverInfo);
            }
        }catch (Exception e){
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Update dataSource " +
                    "driver fail, dataSource driver type: " + extendDbType, e);
        }
    }

    /**
     * 删除数据源驱动
     * @param extendDbType 数据源扩展数据库类型
     * @throws ESBException - 删除数据源驱动出错
     */
    public void deleteDsDriver(String extendDbType) throws ESBException {
        try {
            // Delete needs only the type name, so the configuration server is not consulted.
            if (!proxy.getAddress().isLocal())
                getDSDriverRuntimeManager().delete(extendDbType);
        }catch (Exception e){
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Delete dataSource " +
                    "driver fail, dataSource driver type: " + extendDbType, e);
        }
    }

    /**
     * 创建数据源
     * @param dsName 数据源名称
     * @throws ESBException - 添加数据源出错
     */
    public void addDataSource(String dsName, boolean sync) throws ESBException{
        try {
            // The sync flag is passed as is to the runtime manager's create call.
            if (!proxy.getAddress().isLocal()){
                DataSourceInfo dsInfo = getDSConfigManager().getDataSource(dsName);
                getDSRuntimeManager().create(dsInfo, sync);
            }
        }catch (Exception e){
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Create dataSource " +
                    "fail, dataSource name: " + dsName, e);
        }
    }

    /**
     * 更新数据源
     * @param dsName 数据源名称
     * @throws ESBException - 更新数据源出错
     */
    public void updateDataSource(String dsName) throws ESBException{
        try {
            // Same local skip as addDataSource; the current definition is reread by name before
            // the update is sent.
            if (!proxy.getAddress().isLocal()){
                DataSourceInfo dsInfo = getDSConfigManager().getDataSource(dsName);
                getDSRuntimeManager().update(dsInfo);
            }
        }catch (Exception e){
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Update dataSource " +
                    "fail, dataSource name: " + dsName, e);
        }
    }

    /**
     * 删除数据源
     * @param name 数据源名称
     * @throws ESBException - 删除数据源出错
     */
    public void deleteDataSource(String name) throws ESBException{
        try {
            // Only the name is sent; no configuration lookup is made for a delete.
            if (!proxy.getAddress().isLocal())
                getDSRuntimeManager().delete(name);
        }catch (Exception e){
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Delete dataSource " +
                    "fail, dataSource name: " + name, e);
        }
    }

    /**
     * 获取DataSourceDriver 的ConfigManager
     * @return IDataSourceDriverConfigManager
     * @throws ESBException if io exception
     */
    private IDataSourceDriverConfigManager getDsDriverConfigManager() throws ESBException {
        IDataSourceDriverConfigManager manager = null;
        try {
            // Looked up on every call rather than cached, so each operation uses the configuration
            // server that InterfaceManager returns at that moment.
            manager = InterfaceManager.getDefault().getConfigurationServer()
                    .getDataSourceDriverConfigManager();
        }
        catch (IOException e) {
            // Only IOException is wrapped, under CONF_DS; unchecked exceptions pass through,
            // although the public callers catch Exception and wrap them again.
            throw new ESBException(ExceptionCode.CONF_DS, e);
        }
        return manager;
    }

    /**
     * 获取DataSource 的ConfigManager
     * @return IDataSourceConfigManager
     * @throws ESBException 获取ConfigManager出错
     */
    private IDataSourceConfigManager getDSConfigManager() throws ESBException {
        IDataSourceConfigManager manager = null;
        try {
            // Unlike the driver lookup above, any Exception is caught here and wrapped under
            // RUNTIME_DS with a fixed message.
            manager = InterfaceManager.getDefault().getConfigurationServer().getDataSourceConfigManager();
        }
        catch (Exception e) {
            throw new ESBException(ExceptionCode.RUNTIME_DS, "运行模块的数据源管理类初始化失败", e);
        }
        return manager;
    }

    /**
     * 获取 Runtime Server DataSourceDriverManager
     * @return IDataSourceDriverRuntimeManager
     * @throws ESBException if io exception
     */
    private IDataSourceDriverRuntimeManager getDSDriverRuntimeManager() throws ESBException {
        try {
            // Resolved through the proxy on each call; an IOException from the remote lookup
            // becomes a CTRL_CENTER ESBException.
            return proxy.getRuntimeServer().getDataSourceDriverRuntimeManager();
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Get Runtime Server " +
                    "DataSource Driver Manager fail.", e);
        }
    }

    /**
     * 获取 Runtime Server DataSourceManager
     * @return IDataSourceRuntimeManager
     * @throws ESBException if io exception
     */
    private IDataSourceRuntimeManager getDSRuntimeManager() throws ESBException {
        try {
            return proxy.getRuntimeServer().getDataSourceRuntimeManager();
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Get Runtime Server " +
                    "DataSource Manager fail.", e);
        }
    }

    /**
     * 获取 Runtime Server ProcessManager
     * @return IProcessRuntimeManager
     * @throws ESBException if io exception
     */
    private IProcessRuntimeManager getProcessRuntimeManager() throws ESBException {
        try {
            // Used by startProcess, stopProcess and getRunInfoByProcessesId; a lookup failure
            // reaches them as an ESBException, which they rethrow without changing the maps.
            return proxy.getRuntimeServer().getProcessRuntimeManager();
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Get Runtime Server " +
                    "Process Manager fail.", e);
        }
    }

    /**
     * 获取 Runtime Server WSManager
     * @return IWSRuntimeManager
     * @throws ESBException if io exception or runtime server is NULL
     */
    private IWSRuntimeManager getWSRuntimeManager() throws ESBException {
        // Only this lookup reports a missing runtime server as an ESBException with the proxy's
        // host and port; the other runtime lookups call getRuntimeServer without that check.
        if (proxy.getRuntimeServer() == null) {
            throw new ESBException(ExceptionCode.CTRL_CENTER,
                    "Can not find this  Runtime Server ：[" + proxy.getAddress().getHost()
                            + ":" + proxy.getAddress().getPort() + "]");
        }
        try {
            return proxy.getRuntimeServer().getWSRuntimeManager();
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.CTRL_CENTER, "Get Runtime Server " +
                    "WS Manager fail.", e);
        }
    }

    /**
     * 释放资源：清空process、WebService数据
     */
    public void release(){
        // Only local records are reset; nothing is stopped or undeployed on the runtime server.
        // Afterwards both contains checks return false for every id and weight is 0.
        processes.clear();
        webServices.clear();
        weight = 0;
    }

    /**
     * Weights added by successful startProcess and deployWS calls minus those removed by
     * successful stops, reset to 0 by release.
     */
    public int getWeight() {
        return weight;
    }
}
