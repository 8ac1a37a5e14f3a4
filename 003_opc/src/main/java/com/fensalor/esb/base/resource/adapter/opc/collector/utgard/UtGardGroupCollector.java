/*
 * Wraps one OPC group, holding the group config, the shared connection description and the group's
 * callback, and opens its own server connection when started. startCollect connects, registers
 * every configured item with the callback, and binds only if the group is active. stopCollect
 * unbinds, disconnects and closes the callback.
 */
package com.fensalor.esb.base.resource.adapter.opc.collector.utgard;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.adapter.opc.model.group.OPCGroupInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.item.OPCItemInfo;
import com.fensalor.logging.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.jinterop.dcom.common.JIException;
import org.openscada.opc.lib.common.ConnectionInformation;
import org.openscada.opc.lib.da.AccessBase;
import org.openscada.opc.lib.da.Async20Access;
import org.openscada.opc.lib.da.Server;
import org.openscada.opc.lib.da.SyncAccess;

public class UtGardGroupCollector {
	private static final Logger logger = Logger.getLogger(UtGardGroupCollector.class.getName());
	/**
	 * 数据回调方法
	 */
	private OPCGroupDataCallBack groupDataCallBack;

	public OPCGroupDataCallBack getGroupDataCallBack() {
		return groupDataCallBack;
	}

	public void setGroupDataCallBack(OPCGroupDataCallBack groupDataCallBack) {
		this.groupDataCallBack = groupDataCallBack;
	}

	/**
	 * 抽象的基于OPC组对象的类,它将封装两个主要的异步和同步实现OPC游动的组件
	 */
	private Server server = null;
	/**
	 * Drives the server's connection monitoring; a new executor is created on every init and shut
	 * down in stopCollect.
	 */
	private ScheduledExecutorService executor;
	private AccessBase access;

	public OPCGroupInfo getGroupInfo() {
		return groupInfo;
	}

	/**
	 * OPC组配置信息
	 */
	private OPCGroupInfo groupInfo;

	public UtGardGroupCollector(OPCGroupInfo groupInfo, ConnectionInformation ci,
			OPCGroupDataCallBack groupDataCallBack) throws ESBException {
		this.groupInfo = groupInfo;
		this.groupDataCallBack = groupDataCallBack;
		this.ci = ci;
	}

	/**
	 * Ut gard连接信息类。
	 */
	ConnectionInformation ci;

	/**
	 * Each call runs init again, creating a new executor and server connection; the previous ones
	 * are replaced here without being disconnected.
	 */
	public void startCollect() throws ESBException {
		// 初始化
		init();

		if (server == null) {
			return;
		}
		if (groupInfo.isActive()) {
			// Binding starts delivery of item values to the callback; an inactive group is
			// connected and has its items added but receives nothing.
			access.bind();
		}
	}

	/**
	 * 初始化连接
	 * 
	 * @throws ESBException e
	 */
	private void init() throws ESBException {
		// 负责监控的状态server
		// 2、初始化服务器时,指定用于监视连接和运行ExecutionStrategy改变
		executor = Executors.newSingleThreadScheduledExecutor();
		server = new org.openscada.opc.lib.da.Server(ci, executor);
		try {
			// 3、 连接服务器
			server.connect();
			// Synchronous groups use SyncAccess at the configured frequency; otherwise the OPC 2.0
			// asynchronous access is used with the same period.
			if (groupInfo.isSynchronous()) {
				access = new SyncAccess(server, groupInfo.getFrequency());
			} else {
				access = new Async20Access(server, groupInfo.getFrequency(), false);
			}
			// 5、 将配置好的items添加进去组中
			for (OPCItemInfo itemInfo : groupInfo.getItems()) {
				access.addItem(itemInfo.getItemID(), this.groupDataCallBack);
			}
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "OPC采集器启动失败，组ID：" + groupInfo.getGroupID(), e);
		}
	}

	/**
	 * 停止一个OPC适配器
	 * 
	 * @throws ESBException esb异常
	 */
	public void stopCollect() throws ESBException {
		if (this.server != null) {
			try {
				// An unbind failure is only logged, so the disconnect and the callback close still
				// run. A server that never connected has no access to unbind.
				if (access != null) {
					access.unbind();
				}
			} catch (JIException e) {
				logger.error("停止OPC适配器时出现异常", e);
			}
			this.server.disconnect();
			if (executor != null) {
				executor.shutdown();
			}
		}
		// Runs even when the group never connected, so the shared storer is closed in that case as
		// well.
		this.groupDataCallBack.close();
	}
}
