/*
 * Represents one runtime server on the control side. It tracks the connection state and forwards
 * process, web service, data source, file, FTP, socket, email and Excel requests to the helper or
 * to the remote server's managers. The constructor either connects directly (standalone) or starts
 * a heartbeat detector. connectProxy moves a stopped or disconnected proxy to CONNECTED and hands
 * off to ProxyInitThread, which fetches the RuntimeServer, configures it, starts the single
 * ProxyRunTask loop and finally sets RUNNING. Tasks queued with addTask are replayed by runTask on
 * that loop's thread, which sleeps on the proxy's own monitor until notifyRunTasks wakes it.
 */
package com.fensalor.esb.control.proxy;

import com.fensalor.esb.base.common.model.ClusterAttribute;
import com.fensalor.esb.base.common.model.FTPInfo;
import com.fensalor.esb.base.common.model.email.SMTPInfo;
import com.fensalor.esb.base.common.model.file.FileInfo;
import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.connector.RuntimeServer;
import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.process.model.common.ColumnInfo;
import com.fensalor.esb.base.resource.process.model.common.ExcelSheet;
import com.fensalor.esb.base.resource.process.model.common.ProcessInfo;
import com.fensalor.esb.base.resource.ws.WSHelper;
import com.fensalor.esb.base.resource.ws.model.WSCommInfo;
import com.fensalor.esb.base.resource.ws.model.WSPublishedInfo;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo;
import com.fensalor.esb.base.runtime.IEmailRequestManager;
import com.fensalor.esb.base.runtime.IExcelManager;
import com.fensalor.esb.base.runtime.IFTPFileBrowserManager;
import com.fensalor.esb.base.runtime.IFileBrowserManager;
import com.fensalor.esb.base.runtime.IRuntimeManager;
import com.fensalor.esb.base.runtime.ISocketPingManager;
import com.fensalor.esb.base.util.lang.concurrent.ThreadPoolServiceUtil;
import com.fensalor.esb.control.manager.ControlManagerInner;
import com.fensalor.esb.control.manager.WSControlManager;
import com.fensalor.esb.control.mbean.ControlService;
import com.fensalor.esb.control.status.ProxyStatus;
import com.fensalor.esb.control.status.RuntimeServerStatusDetector;
import com.fensalor.esb.control.task.OverAllReassignTask;
import com.fensalor.esb.control.task.TaskCollector;
import com.fensalor.esb.control.task.model.ClusterInfo;
import com.fensalor.esb.control.task.model.Task;
import com.fensalor.esb.control.util.ControlUtil;
import com.fensalor.esb.control.util.LicenseCheckUtil;
import com.fensalor.esb.control.util.LoadBalanceUtil;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RuntimeServerProxy {
	private static final Logger logger = Logger.getLogger(RuntimeServerProxy.class.getName());
	/**
	 * Marks the main runtime server. It only changes log wording and whether the start-with-ESB
	 * notification can fire in connectProxy.
	 */
	private boolean isMain = false;
	private RuntimeServer runtimeServer;
	private RuntimeServerAddressConfig address;
	private long createTime;
	private long lastConnectTime;
	/**
	 * Written from the init thread in the pool and read by callers on other threads, hence
	 * volatile.
	 */
	private volatile ProxyStatus status = ProxyStatus.STOPED;

	/**
	 * poll and offer lock this list's own monitor. The isEmpty check and the waits in runTask use
	 * the proxy's monitor instead.
	 */
	private LinkedList<Task> tasks = new LinkedList<Task>();

	/**
	 * Reset to false by ProxyInitThread every time the proxy reaches RUNNING.
	 */
	private boolean isAssign;
	private RuntimeServerStatusDetector detector;

	/**
	 * Created on the first successful initialisation only. Later reconnects reuse the same thread.
	 */
	private ProxyRunTask runTask;
	private RuntimeServerProxyHelper helper;

	/**
	 * Connecting starts inside the constructor. In standalone mode the proxy may already be
	 * registered and CONNECTED by the time the constructor returns.
	 */
	public RuntimeServerProxy(RuntimeServerAddressConfig address, boolean isMain) throws ESBException{
		this.address = address;
		this.isMain = isMain;
		this.createTime = System.currentTimeMillis();
		helper = new RuntimeServerProxyHelper(this);
		startStatusDetector();
	}

	private void startStatusDetector() throws ESBException {
		// Standalone mode has no heartbeat: the proxy connects once, and detector stays null.
		if (LicenseCheckUtil.isStandaloneServer()) {
			connectProxy();
		} else {
			detector = new RuntimeServerStatusDetector(this, ControlService.INSTANCE.getMessageManager());
			ThreadPoolServiceUtil.getDefaultThreadPool().run(detector);
		}
	}

	public boolean isMain() {
		return isMain;
	}

	public RuntimeServer getRuntimeServer() {
		return runtimeServer;
	}

	public RuntimeServerAddressConfig getAddress() {
		return address;
	}

	public ProxyStatus getStatus() {
		return status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getLastConnectTime() {
		return lastConnectTime;
	}

	public LinkedList<Task> getTasks() {
		return tasks;
	}

	public Map<String, ClusterInfo> getProcesses(){
		return helper.getProcesses();
	}

	public Map<String, ClusterInfo> getWebServices() {
		return helper.getWebServices();
	}

	/**
	 * 获取代理的处理性能权重值
	 */
	public int getWeight() {
		return helper.getWeight();
	}

	public boolean isAssign() {
		return isAssign;
	}

	public void setAssign(boolean isAssign) {
		this.isAssign = isAssign;
	}

	public Map<String, ClusterInfo> getProcessesByStatus(ClusterAttribute clusterAttribute) {
		return helper.getProcessesByStatus(clusterAttribute);
	}

	public Map<String, ClusterInfo> getWSByStatus(ClusterAttribute clusterAttribute) {
		return helper.getWSByStatus(clusterAttribute);
	}

	/**
	 * Runs on a pool thread, so connectProxy returns while status is still CONNECTED.
	 */
	private void initProxy() {
		ThreadPoolServiceUtil.getDefaultThreadPool().run(new ProxyInitThread(this));
	}

	/**
	 * Drops queued tasks and releases helper resources. It does not close the client connection or
	 * stop the run-task thread.
	 */
	public void stopProxy() {
		tasks.clear();
		helper.release();
		this.status = ProxyStatus.STOPED;
	}


	/**
	 * 取消与运行服务器的连接
	 */
	public void disconnectProxy() {
		// Acts only on live states. A second call on an already DISCONNECTED or STOPED proxy does
		// nothing.
		if (status == ProxyStatus.CONNECTED  || status == ProxyStatus.INITIALIZING || status == ProxyStatus.RUNNING) {
			if (isMain)
				logger.warning("Main Runtime Server [" + address.getHost() + ":" + address.getPort() + "] is disconnected!");
			else
				logger.warning("Runtime Server [" + address.getHost() + ":" + address.getPort() + "] is disconnected!");

			// Captured before status is overwritten on the next line.
			boolean isRunning = status == ProxyStatus.RUNNING;
			status = ProxyStatus.DISCONNECTED;
			//连接失败，关闭连接
			InterfaceManager.closeClient(this.getAddress());
			// Only a proxy that reached RUNNING has resources deployed. Only then are its tasks
			// collected for other servers and its load-balancer entries removed by address id.
			if (isRunning) {
				//收集任务
				TaskCollector.collectTasks(this);
				//移除负载均衡器配置
				LoadBalanceUtil.removeAllProxy(address.getId());
			}

			// The mediator is told of the loss in every live case, including CONNECTED and
			// INITIALIZING.
			RuntimeServerController.INSTANCE.getRuntimeServerMediator().onProxyUnconnected(this);
		}
	}

	/**
	 * 连接运行服务器
	 */
	public void connectProxy() {
		// From STOPED or DISCONNECTED the mediator must accept the registration first; a refusal
		// leaves everything unchanged. From other states this check is skipped.
		if ((status == ProxyStatus.STOPED || status == ProxyStatus.DISCONNECTED)
				&& !RuntimeServerController.INSTANCE.getRuntimeServerMediator().getRegisterProxyResult(this))
			return;

		// Checked before any state change. It can only fire for a main proxy that is already
		// RUNNING, so a repeat connect call on a running main server triggers it.
		if(isNotifyStartWithESBTask()) {
			RuntimeServerController.notifyStartWithESBTask();
		}

		// A proxy that is already CONNECTED, INITIALIZING or RUNNING does not transition again,
		// and lastConnectTime is kept.
		if (status == ProxyStatus.STOPED || status == ProxyStatus.DISCONNECTED) {
			if (!LicenseCheckUtil.isStandaloneServer()) {
				if (isMain)
					logger.info("成功连接[主]运行服务器[" + address.getHost() + ":" + address.getPort()  + "]");
				else
					logger.info("成功连接运行服务器 [" + address.getHost() + ":" + address.getPort() + "]");
			}
			status = ProxyStatus.CONNECTED;
			lastConnectTime = System.currentTimeMillis();

			//初始化运行服务器代理
			initProxy();
		}
	}

	private boolean isNotifyStartWithESBTask() {
		if (isMain && !RuntimeServerController.INSTANCE.isInit() && status == ProxyStatus.RUNNING
		        && LBServerController.INSTANCE.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * The order matters. The detector stops first so it cannot reconnect. stopAll needs the client
	 * before disconnectProxy closes it. Then the run task is closed and notified so its wait
	 * returns and the loop sees closed.
	 */
	public void release(){
		if(detector != null)
			detector.stopDetect();

		stopAll();
		disconnectProxy();

		if(runTask != null) {
			runTask.close();
			notifyRunTasks();
		}
	}

	/**
	 * 启动流程
	 * @param info 流程信息
	 * @throws ESBException
	 */
	public boolean startProcess(ProcessInfo info) throws ESBException {
		return helper.startProcess(info);
	}


	public boolean stopProcess(ProcessInfo info) throws ESBException {
		return helper.stopProcess(info);
	}

	/**
	 * 根据流程实例编号、流程编号及时间范围获取运行信息
	 */
	public synchronized String getRunInfoByProcessesId(String processInstanceId, String processId, Date startDate, Date endDate) throws ESBException {
		return helper.getRunInfoByProcessesId(processInstanceId, processId, startDate, endDate);
	}


	/**
	 * 停止所有的流程和服务
	 */
	private void stopAll(){
		// Never initialised, so nothing was started remotely.
		if (runtimeServer == null)
			return;

		try {
			IRuntimeManager manager = getCommonRuntimeManager();
			manager.stopAll();
		} catch (ESBException e) {
			// RUNTIME_UNCONNECT comes from getCommonRuntimeManager wrapping an IOException. An
			// unreachable server is only a warning, since the proxy is being released anyway.
			if(e.getCode() == ExceptionCode.RUNTIME_UNCONNECT) {
				logger.warning("连接到运行服务器失败");
			}else {
				logger.error("Stop All fail", e);
			}
		}
	}

	/**
	 * 启用webService
	 * @param info WSCommInfo
	 * @throws ESBException
	 */
	public synchronized boolean deployWS(WSCommInfo info) throws ESBException {
		return helper.deployWS(info);
	}

	public synchronized boolean stopWS(WSCommInfo info) throws ESBException {
		return helper.stopWS(info);
	}

	/**
	 * 获取webService的发布信息
	 */
	public synchronized Map<String, WSPublishedInfo> getWSPublishedInfoList(String category) throws ESBException{
		return helper.getWSPublishedInfoList(category);
	}

	public synchronized Map<String, String> getDeployedWsdlMap() throws ESBException{
		return helper.getDeployedWsdlMap();
	}

	public synchronized WSPublishedInfo getWSPublishedInfoById(String wsId) throws ESBException {
		return helper.getWSPublishedInfoById(wsId);
	}

	public synchronized void updateWSPublishedInfoStatus(String wsId, WSStateInfo.RegisterState state) throws ESBException {
		helper.updateWSPublishedInfoStatus(wsId, state);
	}

	public void createDsDriver(String dbId) throws ESBException{
		helper.createDsDriver(dbId);
	}

	public void updateDsDriver(String dbId) throws ESBException{
		helper.updateDsDriver(dbId);
	}

	public void deleteDsDriver(String dbId) throws ESBException{
		helper.deleteDsDriver(dbId);
	}

	public void addDataSource(String name, boolean sync) throws ESBException{
		helper.addDataSource(name, sync);
	}

	public void updateDataSource(String name) throws ESBException{
		helper.updateDataSource(name);
	}

	public void deleteDataSource(String name) throws ESBException{
		helper.deleteDataSource(name);
	}

	/**
	 * 列出文件的根目录
	 * @throws ESBException
	 */
	public List<FileInfo> fileListRoots() throws ESBException{
		// Any exception from getting the manager or listing is rewrapped with the CTRL_CENTER
		// code.
		try {
			return getFileBrowserRuntimeManager().listRoots();
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "List file roots fail", e);
		}
	}

	public List<FileInfo> fileListChildren(String parent, boolean onlyDirectory, String filePattern) throws ESBException{
		try {
			return getFileBrowserRuntimeManager().listChildren(parent, onlyDirectory, filePattern);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "List file children fail, parent :"  + parent, e);
		}
	}

	/**
	 * 列出ftp的子文件
	 * @throws ESBException
	 */
	public List<FileInfo> ftpListChildren(FTPInfo ftpInfo, String parent, boolean onlyDirectory, String filePattern) throws ESBException{
		try {
			return getFTPBrowserRuntimeManager().listChildren(ftpInfo, parent, onlyDirectory, filePattern);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "List ftp children fail, parent :"  + parent, e);
		}
	}

	public boolean socketIsAvailable(Integer port) throws ESBException {
		try {
			return getSocketPingRuntimeManager().isAvailable(port);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Ping socket fail, port :"  + port, e);
		}
	}

	public boolean isEmailConnectSuccess(SMTPInfo smtpInfo) throws ESBException {
		try {
			return getEmailRequestRuntimeManager().isConnectSuccess(smtpInfo);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Email connect test fail, smtp server [" + smtpInfo.getHost() + ":" + smtpInfo.getPort() + "]", e);
		}
	}

	/**
	 * Only ESBException is caught here, so an error from getExcelControlRuntimeManager is wrapped
	 * twice and runtime exceptions pass through unchanged.
	 */
	public List<ExcelSheet> getExcelWorkbook(String filePath) throws ESBException {
		try {
			return getExcelControlRuntimeManager().getExcelWorkbook(filePath);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "fail to get Excel, file path: " + filePath, e);
		}
	}

	public List<ColumnInfo> getColumnInfo(String filePath, String sheetDescription, int tableHeadRow) throws ESBException {
		try {
			return getExcelControlRuntimeManager().getColumnInfo(filePath, sheetDescription, tableHeadRow);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "fail to get Excel Column, file path: " + filePath, e);
		}
	}

	public boolean isFileExist(String filePath) throws ESBException {
		// Not wrapped: errors arrive exactly as the manager getter or the remote call raise them.
		return getExcelControlRuntimeManager().isFileExist(filePath);
	}

	/**
	 * Loops calling runTask, and each call ends blocked in wait(), so the loop does not spin.
	 * close only sets the flag; notifyRunTasks is also needed to wake the blocked call.
	 */
	private class ProxyRunTask extends Thread{
		private volatile boolean closed = false;
		private RuntimeServerProxy proxy;

		public ProxyRunTask(RuntimeServerProxy proxy){
			this.proxy = proxy;
		}

		@Override
		public void run() {
			while(!closed) {
				proxy.runTask();
			}
		}

		public void close() {
			closed = true;
		}
	}

	/**
	 * Returns null when the queue is empty.
	 */
	private Task getTask() {
		synchronized(tasks) {
			return tasks.poll();
		}
	}

	/**
	 * Only queues the task. The run-task thread picks it up after notifyRunTasks or at the end of
	 * its current 500 ms pause.
	 */
	public void addTask(Task task) {
		synchronized(tasks) {
			tasks.offer(task);
		}
	}

	/**
	 * Wakes any runTask call waiting on this proxy's monitor.
	 */
	public synchronized void notifyRunTasks() {
		notifyAll();
	}

	/**
	 * Drains the queue only while RUNNING; a drop out of RUNNING stops it between tasks. A failed
	 * task is logged and skipped via continue without the pause. For example, three tasks that
	 * start cleanly give about 1.5 s of waits, then the call blocks until notified. wait releases
	 * the monitor, so other synchronized methods can run during pauses.
	 */
	public synchronized void runTask(){
		while (!tasks.isEmpty() && status == ProxyStatus.RUNNING) {
			Task task = getTask();
			if (task == null)
				break;
			String id = task.getId();
			if (task.getResourceType() == Task.TaskType.PROCESS) {
				try {
					// Skipped when the control manager no longer knows the process or this server
					// already runs it, which avoids starting duplicates.
					if (ControlManagerInner.INSTANCE.hasProcess(id) && !helper.isContainProcesses(id)) {	//运行服务器上没有该任务时，开始启动该任务
						ProcessInfo info = ControlUtil.getProcessInfo(id);	//获取任务配置的信息
						startProcess(info);
					}
				} catch (ESBException e) {
					logger.error("Start process fail while running proxy tasks.", e);
					continue;
				}
			} else if(task.getResourceType() == Task.TaskType.WS) {
				try{
					if (WSControlManager.INSTANCE.hasWebService(id) && !helper.isContainWebServices(id)) {
						WSCommInfo info = ControlUtil.getWebServiceInfo(id);
						deployWS(info);
						// The WSDL URL is read back from the server after deploying and keyed by
						// the same id.
						String wsdlUrl = getDeployedWsdlMap().get(id);
						WSHelper.updateWSDL2SRAnd2StateInfo(id, wsdlUrl);
					}
				}catch(Exception e){
					logger.error("Deploy webservice fail while running proxy tasks.", e);
					continue;
				}
			}

			try {
				wait(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		try {
			// Blocks with no timeout until notifyRunTasks. Returning after any wake-up just lets
			// ProxyRunTask call again.
			wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}


	private IFileBrowserManager getFileBrowserRuntimeManager() throws ESBException {
		try {
			return runtimeServer.getFileBrowserRuntimeManager();
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Get Runtime Server File Browser Manager fail.", e);
		}
	}

	private IFTPFileBrowserManager getFTPBrowserRuntimeManager() throws ESBException {
		try {
			return runtimeServer.getFTPBrowserRuntimeManager();
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Get Runtime Server FTP Browser Manager fail.", e);
		}
	}

	private ISocketPingManager getSocketPingRuntimeManager() throws ESBException {
		try {
			return runtimeServer.getSocketPingRuntimeManager();
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Get Runtime Server Socket Ping Manager fail.", e);
		}
	}

	private IEmailRequestManager getEmailRequestRuntimeManager() throws ESBException {
		try {
			return runtimeServer.getEmailRequestRuntimeManager();
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Get Runtime Server Email Request Manager fail.", e);
		}
	}

	private IExcelManager getExcelControlRuntimeManager() throws ESBException {
		try {
			return runtimeServer.getExcelRuntimeManager();
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Get Runtime Server Excel Control Manager fail.", e);
		}
	}

	/**
	 * Uses RUNTIME_UNCONNECT rather than CTRL_CENTER so stopAll can tell a lost connection from
	 * other failures.
	 */
	private IRuntimeManager getCommonRuntimeManager() throws ESBException {
		try {
			return runtimeServer.getCommonRuntimeManager();
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.RUNTIME_UNCONNECT, "Get Runtime Server Common Manager fail.", e);
		}
	}

	/**
	 * 停止监听心跳信息
	 */
	public synchronized void stopHeartbeat() {
		// Relies on the detector created in non-standalone mode.
		detector.stopDetect();
	}

	/**
	 * 开始监听心跳信息
	 */
	public synchronized void startHeartbeat() {
		// The same detector instance is restored and resubmitted, so stop followed by start reuses
		// it.
		detector.restore();
		ThreadPoolServiceUtil.getDefaultThreadPool().run(detector);
	}

	/**
	 * 运行服务器初始化线程
	 */
	private class ProxyInitThread extends Thread {
		private RuntimeServerProxy proxy;

		public ProxyInitThread(RuntimeServerProxy proxy) {
			this.proxy = proxy;
		}

		@Override
		public void run() {
			// Marks the proxy as live, so a failure below is handled by disconnectProxy.
			proxy.status = ProxyStatus.INITIALIZING;

			InterfaceManager interfaceManager = null;
			try{
				// If no InterfaceManager is returned, runtimeServer is left as it was and the
				// steps below still run.
				interfaceManager = InterfaceManager.getDefault(5000);
				if (interfaceManager != null) {
					proxy.runtimeServer = interfaceManager.getRuntimeServer(address);
					if (!LicenseCheckUtil.isStandaloneServer()) {
						// In cluster mode the runtime server is told this control node's muxer
						// bind address and port plus the load-balancer config; in standalone mode
						// it only receives its id.
						AddressConfig managerAddress = new AddressConfig();
						managerAddress.setHost(MuxerAdapter.INSTANCE.getBindAddress());
						managerAddress.setPort(MuxerAdapter.INSTANCE.getPort());
						proxy.runtimeServer.getCommonRuntimeManager().initManagerAndLbAddress(managerAddress, ConnectorConfig.INSTANCE.getLoadBalancerConfig());
					} else {//单部署只设置运行服务器ID
						proxy.runtimeServer.getCommonRuntimeManager().setRuntimeServerId(address.getId());
					}
				}

			}catch(Throwable e){
				logger.error("Get runtime server fail, Runtime server address [" + address.getHost() + ":" + address.getPort() + "]", e);
				// Not RUNNING without its runtime server: the proxy is disconnected, and the next
				// heartbeat connects and initialises it again.
				proxy.disconnectProxy();
				return;
			}

			try{
				//非本机运行服务器才初始化连接池
				if(!address.isLocal())
					helper.initDataSources();
			}catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}

			proxy.isAssign = false;

			// The run-task thread must exist before RUNNING is set, because runTask drains only
			// while RUNNING.
			if(runTask == null){
				runTask = new ProxyRunTask(proxy);
				ThreadPoolServiceUtil.getDefaultThreadPool().run(runTask);
			}

			// Set last, then reassignment is triggered, so tasks go to this proxy only after it is
			// fully initialised.
			proxy.status = ProxyStatus.RUNNING;
			OverAllReassignTask.notifyReassignTask();
		}
	}
}
