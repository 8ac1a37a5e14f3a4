package com.fensalor.esb.base.resource.adapter.opc.collector;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.adapter.opc.model.OPCAdapterInfo;

/**
 * Controls collection for one OPC adapter. Adapter info is set before start and stop, and single
 * groups are switched on or off by their group ID.
 */
public interface IServerCollector {
	/**
	 * 设置OPC适配器信息
	 * 
	 * @param adapterInfo OPC适配器信息
	 * @throws ESBException esb异常
	 */
	public void setAdapterInfo(OPCAdapterInfo adapterInfo) throws ESBException;

	/**
	 * 启动OPC适配器
	 * 
	 * @throws ESBException esb异常
	 */
	public void start() throws ESBException;

	/**
	 * 停止OPC适配器
	 * 
	 * @throws ESBException esb异常
	 */
	public void stop() throws ESBException;

	/**
	 * 激活组
	 * 
	 * @param GroupID 组ID
	 * @throws ESBException esb异常
	 */
	public void activeGroup(String GroupID) throws ESBException;

	/**
	 * 反激活组
	 * 
	 * @param GroupID 组ID
	 * @throws ESBException esb异常
	 */
	public void disActiveGroup(String GroupID) throws ESBException;
}
