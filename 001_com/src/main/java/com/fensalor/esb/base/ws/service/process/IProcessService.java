/*
 * Declares the JAX-WS web service contract for listing processes, starting and stopping a process
 * by id, and checking whether one or several processes are started. The batch query names its list
 * parameter processId.
 */
package com.fensalor.esb.base.ws.service.process;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.process.model.common.ProcessInfo;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface IProcessService {

	/**
     * 获取所有的process信息
     */
    List<ProcessInfo> getAllProcessInfos();
	
	/**
	 * 启动流程
	 * */
	boolean startProcess(String processId)throws ESBException;
	
	/**
	 * 停止流程
	 * */
	boolean stopProcess(String processId)throws ESBException;
	
	/**
	 * 获取当前流程是否启动
	 * */
	boolean isProcessStarted(String processId)throws ESBException;
	
	List<Boolean> isProcessStartedByPids(@WebParam(name="processId")List<String> processIds)throws ESBException;
}
