package com.fensalor.esb.base.resource.adapter.opc.collector.utgard;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.adapter.opc.collector.IServerCollector;
import com.fensalor.esb.base.resource.adapter.opc.model.OPCAdapterInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the per-group collectors of one adapter under their group IDs and starts or stops all of
 * them together. The factory adds the groups before start is called; activeGroup and
 * disActiveGroup act on a single group by ID.
 */
public class UtGardServerCollector implements IServerCollector {
	/**
	 * 适配器信息
	 */
	private OPCAdapterInfo adapterInfo;

	public OPCAdapterInfo getAdapterInfo() {
		return adapterInfo;
	}

	public void addGroupCollector(String groupID, UtGardGroupCollector groupCollector) {
		groupMap.put(groupID, groupCollector);
	}

	/**
	 * 组ID和组收集器对应关系表
	 */
	private Map<String, UtGardGroupCollector> groupMap = new HashMap<String, UtGardGroupCollector>();

	@Override
	public void setAdapterInfo(OPCAdapterInfo adapterInfo) throws ESBException {
		if (adapterInfo == null) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "适配器为空");
		}
		this.adapterInfo = adapterInfo;
	}

	@Override
	public void start() throws ESBException {
		if (adapterInfo == null) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "适配器未设置，无法启动");
		}
		// Groups start one by one in map order; if one throws, the remaining groups are not
		// started.
		for (UtGardGroupCollector groupCollector : groupMap.values()) {
			groupCollector.startCollect();
		}
	}

	@Override
	public void stop() throws ESBException {
		if (adapterInfo == null) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "适配器信息丢失，停止失败");
		}
		// Likewise, an exception from one group's stop leaves the later groups running.
		for (UtGardGroupCollector groupCollector : groupMap.values()) {
			groupCollector.stopCollect();
		}
	}

	@Override
	public void activeGroup(String GroupID) throws ESBException {
		// An unknown group ID gives null here, so the next line throws a NullPointerException;
		// unlike the other methods, there is no adapterInfo check.
		UtGardGroupCollector groupCollector = groupMap.get(GroupID);
		groupCollector.getGroupInfo().setActive(true);
		// The flag is set first so that startCollect binds; this opens a fresh connection for the
		// group.
		groupCollector.startCollect();
	}

	@Override
	public void disActiveGroup(String GroupID) throws ESBException {
		if (adapterInfo == null) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "组ID为空，无法反激活");
		}
		UtGardGroupCollector groupCollector = groupMap.get(GroupID);
		groupCollector.getGroupInfo().setActive(false);
		// Stopping one group also closes the storer it shares with the other groups.
		groupCollector.stopCollect();
	}
}
