package com.fensalor.esb.base.resource.process;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.process.model.common.ProcessState;

import java.util.Date;

/**
 * The implementation is named by string and so is unchecked by the compiler, and no
 * aopListenerClass is set. start returns void and reports failure by exception, while stop returns
 * a boolean. startAll, getProcessStatus and delete declare no checked exception, so a failure
 * there can only appear as a false result or an unchecked exception.
 */
@ImplClass(className = "com.fensalor.esb.runtime.process.ProcessRuntimeManager")
public interface IProcessRuntimeManager {

	/**
	 * 启动流程
	 * 
	 * @param processesId
	 *            流程标识符
	 * @throws ESBException
	 */
	public void start(String processesId) throws ESBException;

	/**
	 * 根据流程包名称停止流程服务
	 * 
	 * @param processesId
	 *            流程包ID
	 * @return 操作是否成功
	 * @throws ESBException
	 */
	public boolean stop(String processesId) throws ESBException;

	/**
	 * 启动所有流程包服务
	 * 
	 * @return boolean
	 */
	public boolean startAll();

	/**
	 * 停止所有流程包服务
	 * 
	 * @return boolean
	 * @throws ESBException
	 */
	public boolean stopAll() throws ESBException;

	/**
	 * 根据流程ID得到流程状态
	 * 
	 * @param processesId
	 *            流程包名称
	 * @return ProcessState 流程所处状态
	 */
	public ProcessState getProcessStatus(String processesId);

	/**
	 * @param processesId
	 *            流程包名称
	 * @param instanceId
	 *            流程实例名称
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @return 流程实例信息
	 * @throws ESBException
	 */
	public String getRunInfoByProcessesId(String processesId,
			String instanceId, Date startTime, Date endTime)
			throws ESBException;

	/**
	 * 强制删除已经停止的流程
	 * 
	 * @param processesId
	 * @return
	 */
	public boolean delete(String processesId);
}
