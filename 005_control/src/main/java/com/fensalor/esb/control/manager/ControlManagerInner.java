/*
 * Routes process lifecycle and resource operations from the control side to runtime servers
 * through RuntimeServerProxy objects from RuntimeServerController. startProcessInner and
 * stopProcessInner pick their target servers by the process's ClusterAttribute: NONE uses the main
 * server, LOAD_BALANCE uses all servers, and HOT_BACKUP uses one chosen server. They record or
 * drop the process in startedProcesses, which hasProcess and getStartedProcessesByStatus read.
 * Data source and driver changes are sent to every RUNNING proxy, with failures logged per server.
 * File, Excel, port and SMTP queries go only to the main server and throw when it is not
 * connected.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.common.model.ClusterAttribute;
import com.fensalor.esb.base.common.model.FTPInfo;
import com.fensalor.esb.base.common.model.email.SMTPInfo;
import com.fensalor.esb.base.common.model.file.FileInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.process.model.common.ColumnInfo;
import com.fensalor.esb.base.resource.process.model.common.ExcelSheet;
import com.fensalor.esb.base.resource.process.model.common.ProcessInfo;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.control.proxy.RuntimeServerController;
import com.fensalor.esb.control.proxy.RuntimeServerProxy;
import com.fensalor.esb.control.status.ProxyStatus;
import com.fensalor.esb.control.task.model.ClusterInfo;
import com.fensalor.esb.control.util.ControlUtil;
import com.fensalor.esb.control.util.LicenseCheckUtil;
import com.fensalor.esb.control.util.LoadBalanceUtil;
import com.fensalor.logging.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlManagerInner {
	
	private static final Logger logger = Logger.getLogger(ControlManagerInner.class.getName());
	
	/**
	 * Single instance created at class load. With the private constructor, all callers share one
	 * startedProcesses map.
	 */
	public static ControlManagerInner INSTANCE = new ControlManagerInner();
	
	/**
	 * Maps a process id to the cluster attribute and weight it was started with. An entry is added
	 * only on a successful start and removed on a successful stop, or when no proxy is running.
	 */
	private Map<String, ClusterInfo> startedProcesses = new HashMap<String, ClusterInfo>();
	
	private ControlManagerInner() 
	{}
	
	/**
	 * 对即将启动的process进行基本检查<br>
	 * @param info
	 * @return
	 * @throws ESBException
	 */
	private boolean processValidate(ProcessInfo info) throws ESBException
	{
		// At least one running proxy is required before anything else. With none, the start fails
		// with CTRL_CENTER_NO_RUNTIMESERVER.
		if(!ControlUtil.hasRunningProxy()) {
			throw new ESBException(ExceptionCode.CTRL_CENTER_NO_RUNTIMESERVER,"No Runtime Server running.");
		}
		//权限检查
		LicenseCheckUtil.checkPermissionModule(info.getPermissionModules());

		//如果流程已经处于启动状态，则不需要进行下列操作即可返回true
		if(startedProcesses.containsKey(info.getId())) {
			// Returns true early for a process that is already recorded. This only skips the LB
			// check below; startProcessInner still sends the start again.
			return true;
		}
		
		//负载均衡流程或SOCKET、HTTP输入的流程，需要检查LB服务器连接状态
		ClusterAttribute clusterAttribute = info.getClusterAttribute();
		// LB status is checked only for LOAD_BALANCE processes or for SOCKET and HTTP inputs.
		// Example: a HOT_BACKUP process with SOCKET input is checked, while a NONE process with
		// any other input is not.
		if(clusterAttribute != ClusterAttribute.LOAD_BALANCE && 
				info.getInputType() != ProcessInfo.InputType.SOCKET && info.getInputType() != ProcessInfo.InputType.HTTP ) {
			return true;
		}
		
		if(!LoadBalanceUtil.checkLBServerStatus()) {
			throw new ESBException(ExceptionCode.LOADBALANCE_IOEXCEPTION, "LB\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25");
		}
 		
		return true;
	}
	
	/**
	 * 根据ProcessInfo信息启动流程<br>
	 * @param info 流程基本信息<br>
	 * @return 启动是否成功<br>
	 * @throws ESBException 启动流程过程中失败<br>
	 */
	public boolean startProcessInner(ProcessInfo info) throws ESBException{
		// 对流程进行校验
		if(!processValidate(info)) {
			return false;
		}
		
		ClusterAttribute clusterAttribute = info.getClusterAttribute();
		boolean success = false;
		// A NONE process runs only on the main server and only if that server is RUNNING.
		// Otherwise success stays false and the method throws below.
		if(clusterAttribute == ClusterAttribute.NONE ) {
			if(getRuntimeServerProxy().getStatus() == ProxyStatus.RUNNING) {
				if(getRuntimeServerProxy().startProcess(info)) {
					success = true;
				}
			}
		} else if(clusterAttribute == ClusterAttribute.LOAD_BALANCE ) {
			//在所有Runtime Server上启动流程
			List<RuntimeServerProxy> proxys = getAllProxys();
			// Each proxy is tried on its own, and one successful start is enough. An exception on
			// one server is logged and the loop continues with the next.
			for(RuntimeServerProxy proxy : proxys) {
				//如果Runtime Server是启动状态，则启动流程
				if(proxy.getStatus() == ProxyStatus.RUNNING) {
					try {
						//只要有一个Runtime Server启动成功即视为成功
						if(proxy.startProcess(info)) {
							success = true;
						}
					} catch (Exception e) {
						logger.error("Start load balance process fail, runtime server address [" 
								+ proxy.getAddress().getHost() + ":"
								+ proxy.getAddress().getPort()
								+ "], processId ["
								+ info.getId() + "].", e);
					}
				}
			}
		} else if(clusterAttribute == ClusterAttribute.HOT_BACKUP ) {
			// A HOT_BACKUP process starts on a single server chosen by
			// ControlUtil.getMinWeightProxy from the main and standby proxies. A null result
			// leaves success false.
			RuntimeServerProxy minProxy = ControlUtil.getMinWeightProxy(getRuntimeServerProxy(), getRuntimeServerProxyList(), true);
			if(minProxy != null ) {
				if(minProxy.startProcess(info)) {
					success = true;
				}
			}
		}
		
		if(success) {
			// Records the cluster attribute and weight from info, which
			// getStartedProcessesByStatus later filters on.
			startedProcesses.put(info.getId(), new ClusterInfo(info.getClusterAttribute(), info.getWeight()));
			logger.info("Successed to start process:" + info.getId() + "(" + info.getName() + ")");
			return success;
		} else {
			// Any start that does not succeed throws instead of returning false, so callers see
			// failures as exceptions.
			throw new ESBException(ExceptionCode.CTRL_CENTER, 
					"Start process fail");
		}
	}
	
	
	/**
	 * Uses the same per-attribute routing as startProcessInner. For load balance, however, success
	 * starts as true and any failing server turns it false.
	 */
	boolean stopProcessInner(ProcessInfo info) throws ESBException {
		// 流程如果没启动，直接返回成功
		if(!startedProcesses.containsKey(info.getId())) {
			// Stopping a process that is not recorded here returns success at once, even if a
			// server still reports it.
			return true;
		}
		
		if(!ControlUtil.hasRunningProxy()) {
			// With no running proxy, the record is simply dropped and success is returned.
			startedProcesses.remove(info.getId());
			return true;
		}
		
		ClusterAttribute clusterAttribute = info.getClusterAttribute();
		
		boolean success = false;
		if(clusterAttribute == ClusterAttribute.NONE) { //非集群流程在此处处理
			if(getRuntimeServerProxy().getStatus() == ProxyStatus.RUNNING) {
				// The stop is sent only if the main server lists the process in its map. If not,
				// success stays false and the method throws.
				if(getRuntimeServerProxy().getProcesses().containsKey(info.getId())
						&& getRuntimeServerProxy().stopProcess(info)) {
					success = true;
				}
			}
		} else if(clusterAttribute == ClusterAttribute.LOAD_BALANCE) {
			//在所有Runtime Server上停止流程
			List<RuntimeServerProxy> proxys = getAllProxys();
			//如果有一次停止失败或出现异常，返回失败
			success = true;
			// Servers that do not hold the process or are not RUNNING are skipped and do not
			// affect success. Example: with three servers and the process on two, if one stop
			// returns false then success ends false and the record is kept.
			for(RuntimeServerProxy proxy : proxys) {
				boolean flag = false;
				//如果流程在该Runtime Server上且Runtime Server是启动状态，则停止流程
				if(proxy.getProcesses().containsKey(info.getId()) 
						&& proxy.getStatus() == ProxyStatus.RUNNING) {
					try {
						flag = proxy.stopProcess(info);
						if(!flag) {
							success = false;
						}
					} catch (Exception e) {
						logger.error("Stop load balance process fail, runtime server address [" 
								+ proxy.getAddress().getHost() + ":"
								+ proxy.getAddress().getPort()
								+ "], processId ["
								+ info.getId() + "].", e);
						success = false;
						//只要发生一次异常，success就是false，直至结束
					}
				}
			}
		} else if(clusterAttribute == ClusterAttribute.HOT_BACKUP) {
			// Finds the server that holds the process. The main server is checked first, but the
			// first standby that also lists the process replaces it.
			RuntimeServerProxy runningProxy = null;
			if(getRuntimeServerProxy().getProcesses().containsKey(info.getId())) {
				runningProxy = getRuntimeServerProxy();
			}
			
			for(RuntimeServerProxy proxy : getRuntimeServerProxyList()) {
				if(proxy.getProcesses().containsKey(info.getId())) {
					runningProxy = proxy;
					break;
				}
			}
			
			// The stop is sent only if a holder was found and it is RUNNING.
			if(runningProxy != null && runningProxy.getStatus() == ProxyStatus.RUNNING 
					&& runningProxy.stopProcess(info)) {
				success = true;
			}
		}
		
		if(success) {
			startedProcesses.remove(info.getId());
			logger.info("Successed to stop process:" + info.getId() + "(" + info.getName() + ")");
			return success;
		} else {
			throw new ESBException(ExceptionCode.CTRL_CENTER, 
					"Stop process fail");
		}
	}
	
	/**
	 * 查询流程的启动状态<br>
	 * @param id 流程ID<br>
	 * @return true 启动状态，false 未启动<br>
	 */
	public boolean isProcessStarted(String id) {
		
		//如果流程在某一台提供服务的Runtime Server上已经启动，即认为流程已经启动
		for(RuntimeServerProxy proxy : ControlUtil.getProxysByStatus(ProxyStatus.RUNNING)) {
			if(proxy.getProcesses().containsKey(id)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 获取流程运行状态信息
	 * @param processInstanceId	工单ID
	 * @param processId			流程ID
	 * @param startDate			开始时间
	 * @param endDate			结束时间
	 * @return String
	 */
	public String getRunInfoByProcessesId(String processInstanceId,String processId, Date startDate, Date endDate ) throws ESBException
	{
		//实例ID或流程ID为null
		if(StringUtil.isNullOrEmpty(processInstanceId) || StringUtil.isNullOrEmpty(processId))
		{
			return null;
		}
		//获取实例ID中的运行时ID
		String runtimeId = null;
		// The runtime id is the text before the last underscore. Example: x_y_9 gives x_y. An id
		// with no underscore, or one that starts with its only underscore, gives no runtime id,
		// and null is returned.
		if(processInstanceId.lastIndexOf("_") != -1)
		{
			runtimeId = processInstanceId.substring(0,processInstanceId.lastIndexOf("_"));
		}
		//实例ID中无运行时ID
		if(StringUtil.isNullOrEmpty(runtimeId))
		{
			return null;
		}
		//获取所有运行时连接代理
		List<RuntimeServerProxy> runtimeProxy = getAllProxys();
		String message = null;
		for (RuntimeServerProxy runtimeServerProxy : runtimeProxy) 
		{
			// Compares the runtime id with each proxy's numeric id as text. When nothing matches,
			// message stays null.
			String id = String.valueOf(runtimeServerProxy.getAddress().getId());
			if(runtimeId.equals(id))
			{
				message = runtimeServerProxy.getRunInfoByProcessesId(processInstanceId, processId, startDate, endDate);
				break;
			}
		}
		return message;
	}
	
	/**
	 * 流程列表中是否包含指定ID的process<br>
	 * @param id 流程ID<br>
	 * @return true 包含，false 不包含<br>
	 */
	public boolean hasProcess(String id) {
		// Reads only the local record of started processes, not the servers.
		return startedProcesses.containsKey(id);
	}
	
	/**
	 * 新建数据库驱动<br>
	 * @param extendDbType<br>
	 * @exception ESBException<br>
	 */
	void createDsDriver(String extendDbType) throws ESBException {
		
		// Sends the call to RUNNING proxies only. A failure on one server is logged and the rest
		// still get the call, so per-server errors are not thrown.
		List<RuntimeServerProxy> proxys = ControlUtil.getProxysByStatus(ProxyStatus.RUNNING);
		for(RuntimeServerProxy proxy : proxys) {
			try {
				proxy.createDsDriver(extendDbType);
			} catch (Exception e) {
				logger.error("Create dataSource driver fail, runtime server [" 
							   + proxy.getAddress().getHost() + ":" 
						       + proxy.getAddress().getPort() 
						       + "], dataSource dirver type: " 
						       + extendDbType, e);
			}
		}		
	}
	
	/**
	 * 更新数据库驱动<br>
	 * @param extendDbType<br>
	 * @exception ESBException<br>
	 */
	void updateDsDriver(String extendDbType) throws ESBException {
		
		// Sends the call the same way as createDsDriver: RUNNING proxies only, with per-server
		// failures logged and not thrown.
		List<RuntimeServerProxy> proxys = ControlUtil.getProxysByStatus(ProxyStatus.RUNNING);
		for(RuntimeServerProxy proxy : proxys) {
			try {
				proxy.updateDsDriver(extendDbType);
			} catch (Exception e) {
				logger.error("Update dataSource driver fail, runtime server [" 
							   + proxy.getAddress().getHost() + ":" 
						       + proxy.getAddress().getPort() 
						       + "], dataSource dirver type: " 
						       + extendDbType, e);
			}
		}			
	}
	
	/**
	 * 删除数据库驱动<br>
	 * @param extendDbType<br>
	 * @exception ESBException<br>
	 */
	void deleteDsDriver(String extendDbType) throws ESBException {
		
		// Sends the call the same way as createDsDriver.
		List<RuntimeServerProxy> proxys = ControlUtil.getProxysByStatus(ProxyStatus.RUNNING);
		for(RuntimeServerProxy proxy : proxys) {
			try {
				proxy.deleteDsDriver(extendDbType);
			} catch (Exception e) {
				logger.error("Delete dataSource driver fail, runtime server [" 
							   + proxy.getAddress().getHost() + ":" 
						       + proxy.getAddress().getPort() 
						       + "], dataSource dirver type: " 
						       + extendDbType, e);
			}
		}		
	}
	/**
	 * 新建数据源<br>
	 * @param name 数据源名称<br>
	 * @param sync 是否同步标识<br>
	 * @exception ESBException<br>
	 */
	void addDataSource(String name, boolean sync) throws ESBException {
		
		// The sync flag is passed unchanged to each RUNNING server, and failures are logged per
		// server.
		List<RuntimeServerProxy> proxys = ControlUtil.getProxysByStatus(ProxyStatus.RUNNING);
		for(RuntimeServerProxy proxy : proxys) {
			try {
				proxy.addDataSource(name, sync);
			} catch (Exception e) {
				logger.error("Create dataSource fail, runtime server [" 
							   + proxy.getAddress().getHost() + ":" 
						       + proxy.getAddress().getPort() 
						       + "], dataSource name: " 
						       + name, e);
			}
		}		
	}
	
	/**
	 * 更新数据源<br>
	 * @param name 数据源名称<br>
	 * @exception ESBException<br>
	 */
	void updateDataSource(String name) throws ESBException {
		
		// Sends the call the same way as addDataSource, without the sync flag.
		List<RuntimeServerProxy> proxys = ControlUtil.getProxysByStatus(ProxyStatus.RUNNING);
		for(RuntimeServerProxy proxy : proxys) {
			try {
				proxy.updateDataSource(name);
			} catch (Exception e) {
				logger.error("Update dataSource fail, runtime server [" 
							   + proxy.getAddress().getHost() + ":" 
						       + proxy.getAddress().getPort() 
						       + "], dataSource name: " 
						       + name, e);
			}
		}			
	}
	
	/**
	 * 删除数据源<br>
	 * @param name 数据源名称<br>
	 * @exception ESBException<br>
	 */
	void deleteDataSource(String name) throws ESBException {
		
		// Sends the call the same way as updateDataSource.
		List<RuntimeServerProxy> proxys = ControlUtil.getProxysByStatus(ProxyStatus.RUNNING);
		for(RuntimeServerProxy proxy : proxys) {
			try {
				proxy.deleteDataSource(name);
			} catch (Exception e) {
				logger.error("Delete dataSource fail, runtime server [" 
							   + proxy.getAddress().getHost() + ":" 
						       + proxy.getAddress().getPort() 
						       + "], dataSource name: " 
						       + name, e);
			}
		}		
	}

	/**
	 * 根据流程的集群属性，获取已启动的流程列表<br>
	 * @param clusterAttribute
	 * @return
	 */
	public Map<String, ClusterInfo> getStartedProcessesByStatus(
			ClusterAttribute clusterAttribute) {
		
		Map<String, ClusterInfo> result = new HashMap<String, ClusterInfo>();
		// Returns a new map, so changes to the result do not alter startedProcesses. The values
		// are the same ClusterInfo objects.
		for(Map.Entry<String, ClusterInfo> entry : startedProcesses.entrySet()) {
			if(entry.getValue().getClusterAttribute() == clusterAttribute) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		
		return result;
	}
	
	/**
	 * 提供给流程中的设计器用于显示文件系统的根目录列表<br>
	 * @return
	 * @throws ESBException
	 */
	List<FileInfo> fileListRoots() throws ESBException {
		// This query and the designer queries below go to the main server only and throw when it
		// is not connected; standby servers are never asked.
		if(ControlUtil.isProxyConnected(getRuntimeServerProxy())) {
			return getRuntimeServerProxy().fileListRoots();
		} else {
			throw new ESBException(ExceptionCode.CTRL_CENTER, 
					"Main runtime server is disconnected.");
		}
	}
	
	/**
	 * 提供给流程中的设计器用于显示文件系统某个根目录下的内容列表<br>
	 * @param parent 指定文件目录<br>
	 * @param onlyDirectory 是否只显示目录<br>
	 * @param filePattern 过滤条件，正则表达式<br>
	 * @return
	 * @throws ESBException
	 */
	List<FileInfo> fileListChildren(String parent, boolean onlyDirectory, String filePattern) throws ESBException {
		if(ControlUtil.isProxyConnected(getRuntimeServerProxy())) {
			return getRuntimeServerProxy().fileListChildren(parent, onlyDirectory, filePattern);
		} else {
			throw new ESBException(ExceptionCode.CTRL_CENTER, 
					"Main runtime server is disconnected.");
		}
	}
	/**
	 * 提供给流程中的设计器用于显示FTP文件系统的根目录列表<br>
	 * @param ftpInfo
	 * @param parent 指定文件目录<br>
	 * @param onlyDirectory 是否只显示目录<br>
	 * @param filePattern 过滤条件，正则表达式<br>
	 * @return
	 * @throws ESBException
	 */
	List<FileInfo> ftpListChildren(FTPInfo ftpInfo, String parent, boolean onlyDirectory, String filePattern) throws ESBException {
		if(ControlUtil.isProxyConnected(getRuntimeServerProxy())) {
			return getRuntimeServerProxy().ftpListChildren(ftpInfo, parent, onlyDirectory, filePattern);
		} else {
			throw new ESBException(ExceptionCode.CTRL_CENTER, 
					"Main runtime server is disconnected.");
		}
	}
	
	/**
	* 获取excel文件中工作簿集合<br>
	* @param filePath	指定文件路径<br>
	* @return
	* @throws ESBException
	*/
	List<ExcelSheet> getExcelWorkbook(String filePath)throws ESBException{
		if(ControlUtil.isProxyConnected(getRuntimeServerProxy())) {
			return getRuntimeServerProxy().getExcelWorkbook(filePath);
		} else {
			throw new ESBException(ExceptionCode.CTRL_CENTER, 
					"Main runtime server is disconnected.");
		}
	}
	/**
	 * 获取列数据信息<br>
	 * @param filePath	指定文件路径<br>
	 * @param sheetDescription 指定工作簿<br>
	 * @param tableHeadRow 表头行序号 <br>
	 * @return
	 * @throws ESBException
	 */
	List<ColumnInfo> getColumnInfo(String filePath, String sheetDescription, int tableHeadRow)throws ESBException{
		if(ControlUtil.isProxyConnected(getRuntimeServerProxy())) {
			return getRuntimeServerProxy().getColumnInfo(filePath, sheetDescription, tableHeadRow);
		} else {
			throw new ESBException(ExceptionCode.CTRL_CENTER, 
					"Main runtime server is disconnected.");
		}
	}
	/**
	* 判断文件是否存在<br>
	* @param filePath	指定文件路径<br>
	* @return
	* @throws ESBException
	*/
	boolean isFileExist(String filePath) throws ESBException {
		if(ControlUtil.isProxyConnected(getRuntimeServerProxy())) {
			return getRuntimeServerProxy().isFileExist(filePath);
		} else {
			throw new ESBException(ExceptionCode.CTRL_CENTER, 
					"Main runtime server is disconnected.");
		}
	}
	/**
	 * 判断指定端口是否可用<br>
	 * @param port
	 * @return
	 * @throws ESBException
	 */
	boolean socketIsAvailable(Integer port) throws ESBException{
		if(ControlUtil.isProxyConnected(getRuntimeServerProxy())) {
			return getRuntimeServerProxy().socketIsAvailable(port);
		} else {
			throw new ESBException(ExceptionCode.CTRL_CENTER, 
					"Main runtime server is disconnected.");
		}
	}
	/**
	 * SMTP连接检查<br>
	 * @param smtpInfo
	 * @return
	 * @throws ESBException
	 */
	boolean isEmailConnectSuccess(SMTPInfo smtpInfo) throws ESBException{
		if(ControlUtil.isProxyConnected(getRuntimeServerProxy())) {
			return getRuntimeServerProxy().isEmailConnectSuccess(smtpInfo);
		} else {
			throw new ESBException(ExceptionCode.CTRL_CENTER, 
					"Main runtime server is disconnected.");
		}
	}
	
	
	///////////////////////////////////内部方法////////////////////////////////////
	
	/**
	 * 获取所有Runtime Server代理对象<br>
	 * @return List<RuntimeServerProxy><br>
	 */
	private List<RuntimeServerProxy> getAllProxys() {
		// Puts the main proxy first, then the standbys in the controller's order. Load-balance
		// start and stop and the run-info lookup iterate this list.
		List<RuntimeServerProxy> proxys = new ArrayList<RuntimeServerProxy>();
		proxys.add(getRuntimeServerProxy());
		proxys.addAll(this.getRuntimeServerProxyList());
		
		return proxys;
	}
	
	/**
	 * 获取主运行服务器Runtime Server代理<br>
	 * @return RuntimeServerProxy<br>
	 */
	private RuntimeServerProxy getRuntimeServerProxy() {
		return RuntimeServerController.INSTANCE.getMainProxy();
	}
	
	/**
	 * 获取备用运行服务器Runtime Server代理列表<br>
	 * @return List<RuntimeServerProxy><br>
	 */
	private List<RuntimeServerProxy> getRuntimeServerProxyList() {
		return RuntimeServerController.INSTANCE.getStandbyProxys();
	}
}
