/*
 * Starts, stops and queries message-flow processes through one shared instance. Each public start
 * or stop method calls a private helper, with or without an authorization check. The helper looks
 * up the process info, checks the caller's right for the action when asked to, passes the info to
 * the inner manager and writes an operation log entry. Status and run-info queries go straight to
 * the inner manager with no authorization check. Start and stop failures surface as an
 * ESBException whose message carries the process id.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.control.IProcessControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.resource.process.model.common.ProcessInfo;
import com.fensalor.esb.config.resource.ResourceAuthHelper;
import com.fensalor.esb.control.util.ControlUtil;

import java.util.Date;

/**
 * Description: ProcessControlManager
 * 功能描述: 流程启动停止管理器
 */
public class ProcessControlManager implements IProcessControlManager {

	/**
	 * Created when the class loads; getInstance always returns this object.
	 */
	private static IProcessControlManager INSTANCE=new ProcessControlManager();
	/**
	 * Start, stop and both queries are delegated to this shared inner manager.
	 */
	ControlManagerInner managerInner=ControlManagerInner.INSTANCE;
	
	/**
	 * 获取单例模式
	 * @return 获取流程启停控制器单例
	 */
	public static IProcessControlManager getInstance() {
		return INSTANCE;
	}
	/**
	 * 启动指定流程
	 * @param id 流程在配置库中的ID
	 * @return 是否启动
	 * @throws ESBException 启动流程出现异常
	 */
	public boolean startProcess(String id)throws ESBException {
		return doStartProcess(id, true);
	}
	
	/**
	 * Same as startProcess but with no authorization check; the start is still logged.
	 */
	public boolean startProcessWithoutAuth(String id) throws ESBException{
		return doStartProcess(id, false);
	}
	
	/**
	 * 停止指定流程
	 * @param id 流程在配置库中的ID
	 * @return 是否停止
	 * @throws ESBException 停止流程出现异常
	 */
	public boolean stopProcess(String id)  throws ESBException {
		return doStopProcess(id, true);
	}
	
	/**
	 * Same as stopProcess but with no authorization check; the stop is still logged.
	 */
	public boolean stopProcessWithoutAuth(String id) throws ESBException{
		return doStopProcess(id, false);
	}
	
	/**
	 * 判断指定流程是否启动
	 * @param id 流程在配置库中的ID
	 * @return 是否启动
	 * @throws ESBException 查询流程是否启动出现异常
	 */
	public boolean isProcessStarted(String id)throws ESBException {
		return managerInner.isProcessStarted(id);
	}
	
	/**
	 * 获取指定流程运行状态
	 * @param processInstanceId 流程实例ID
	 * @param processId 流程在配置库中的ID
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return 流程运行状态信息
	 * @throws ESBException 获取流程信息出现异常
	 */
	public String getRunInfoByProcessesId(String processInstanceId, String processId, Date startTime, Date endTime) throws ESBException {
		return managerInner.getRunInfoByProcessesId(processInstanceId, processId, startTime, endTime);
	}
	
	private boolean doStartProcess(String id, boolean needChecksum) throws ESBException {
		try {
			// Fetched first so the process name is available for the log entry after the start.
			ProcessInfo info = ControlUtil.getProcessInfo(id);
			if (needChecksum) {
				ResourceAuthHelper.auth(CategoryType.MESSAGEFLOW, id, "start");				
			}
			boolean result = managerInner.startProcessInner(info);
			// Logged whenever startProcessInner returns without throwing, whether it returned true
			// or false.
			ESBLogger.log(OperationType.START, id, info.getName(), ResourceType.PROCESS, "启动流程, id:"+id+", name:"+info.getName());
			return result;
		} catch (Exception e) {
			// An ESBException keeps its own error code; any other exception is reported under
			// CTRL_CENTER with the original as cause.
			if (e instanceof ESBException) {
				throw new ESBException(((ESBException)e).getCode(), "Start process fail, process id: " + id, e);
			} else {
				throw new ESBException(ExceptionCode.CTRL_CENTER, "Start process fail, process id: " + id, e);
			}
		}		
	}
	
	private boolean doStopProcess(String id, boolean needChecksum) throws ESBException {
		try {
			ProcessInfo info = ControlUtil.getProcessInfo(id);
			if (needChecksum) {
				ResourceAuthHelper.auth(CategoryType.MESSAGEFLOW, id, "stop");			
			}
			boolean result = managerInner.stopProcessInner(info);
			ESBLogger.log(OperationType.STOP, id, info.getName(), ResourceType.PROCESS, "停止流程, id:"+id+", name:"+info.getName());
			return result;
		} catch (Exception e) {
			// Unlike the start path, every failure is rewrapped under CTRL_CENTER, so an
			// ESBException's own code is reachable only through the cause.
			throw new ESBException(ExceptionCode.CTRL_CENTER, "Stop process fail, process id: " + id, e);
		}
	}
	
}
