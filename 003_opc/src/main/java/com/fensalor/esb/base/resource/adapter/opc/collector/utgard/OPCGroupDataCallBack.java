/*
 * Receives item value changes from the OPC library for one group and remembers the latest value of
 * each item it has seen. Each change becomes a history record plus any alarms whose conditions all
 * match, and these go to the storer set by the factory. The storer has to be set before the first
 * change arrives. Alarm rules can name other items of the group, so they are judged against the
 * remembered values in itemMap rather than against the changed item alone.
 */
package com.fensalor.esb.base.resource.adapter.opc.collector.utgard;

import com.fensalor.esb.base.resource.adapter.opc.helper.OPCDataTypeAndValueHelper;
import com.fensalor.esb.base.resource.adapter.opc.model.alarm.OPCAlarmConditionInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.alarm.OPCAlarmConfigInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.item.OPCItemInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCAlarmInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCHistoryInfo;
import com.fensalor.esb.base.resource.adapter.opc.storage.IOPCStorager;
import com.fensalor.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jinterop.dcom.common.JIException;
import org.openscada.opc.lib.da.DataCallback;
import org.openscada.opc.lib.da.Item;
import org.openscada.opc.lib.da.ItemState;

public class OPCGroupDataCallBack implements DataCallback {
	private static final Logger logger = Logger.getLogger(OPCGroupDataCallBack.class.getName());
	/**
	 * Latest converted value per item ID; a later change for the same ID overwrites the earlier
	 * one, and entries are never removed.
	 */
	private Map<String, OPCItemInfo> itemMap = new HashMap<String, OPCItemInfo>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	String id;
	IOPCStorager storager;

	public IOPCStorager getStorager() {
		return storager;
	}

	public void setStorager(IOPCStorager storager) {
		this.storager = storager;
	}

	private List<OPCAlarmConfigInfo> alarmConfigs = new ArrayList<OPCAlarmConfigInfo>();

	@Override
	public void changed(Item item, ItemState itemState) {
		OPCItemInfo itemInfo = new OPCItemInfo();
		itemInfo.setItemID(item.getId());
		try {
			OPCDataTypeAndValueHelper.fillOPCItemInfo(itemInfo, itemState);
		} catch (JIException e) {
			logger.error("获取OPC Item信息失败", e);
			// A state that cannot be converted is skipped entirely: it is neither remembered nor
			// stored.
			return;
		}
		// Stored before the alarm check so that the changed item's new value already counts toward
		// conditions that name it.
		itemMap.put(itemInfo.getItemID(), itemInfo);
		List<OPCAlarmInfo> lsAlarmInfos = getAlarmInfos(itemInfo);
		OPCHistoryInfo historyInfo = getHistoryInfo(itemInfo);
		if (historyInfo == null && lsAlarmInfos.size() == 0) {// 如果历史数据和告警数据均没有,就不进入存储流程
			return;
		}
		storager.save(this.id, historyInfo, lsAlarmInfos);
	}

	private OPCHistoryInfo getHistoryInfo(OPCItemInfo itemInfo) {
		OPCHistoryInfo historyInfo = new OPCHistoryInfo();
		historyInfo.setItemID(itemInfo.getItemID());
		historyInfo.setTime(itemInfo.getTime());
		historyInfo.setValue(itemInfo.getValue());
		historyInfo.setQuality(itemInfo.getQuality());
		return historyInfo;
	}

	public List<OPCAlarmConfigInfo> getAlarmConfigs() {
		return alarmConfigs;
	}

	public void setAlarmConfigs(List<OPCAlarmConfigInfo> alarmConfigs) {
		this.alarmConfigs = alarmConfigs;
	}

	private List<OPCAlarmInfo> getAlarmInfos(OPCItemInfo itemInfo) {
		List<OPCAlarmInfo> lsAlarmInfos = new ArrayList<OPCAlarmInfo>();
		// An alarm fires only when every condition counts a match. A condition whose item has not
		// reported yet is skipped without counting, and the first mismatch ends the loop, so in
		// both cases the count falls short. Example: conditions A=1 and B=2 with remembered A=1
		// and B=3 count 1 of 2, so no alarm. A config with no conditions counts 0 of 0 and fires
		// on every change.
		for (OPCAlarmConfigInfo alarmConfigInfo : alarmConfigs) {
			int conditionSize = 0;
			for (OPCAlarmConditionInfo alarmConditionInfo : alarmConfigInfo.getConditions()) {
				OPCItemInfo tempItemInfo = itemMap.get(alarmConditionInfo.getItemID());
				if (tempItemInfo == null) {
					continue;
				}
				// The condition's value is the receiver of equals, so a null condition value
				// throws here.
				if (!(alarmConditionInfo.getValue().equals(tempItemInfo.getValue()))) {
					break;
				}
				conditionSize++;
			}
			if (conditionSize == alarmConfigInfo.getConditions().size()) {
				// The alarm carries the item that just changed, not the items named in the
				// conditions.
				OPCAlarmInfo OPCAlarmInfo1 = new OPCAlarmInfo();
				OPCAlarmInfo1.setItemID(itemInfo.getItemID());
				OPCAlarmInfo1.setValue(itemInfo.getValue());
				OPCAlarmInfo1.setQuality(itemInfo.getQuality());
				OPCAlarmInfo1.setLevel(alarmConfigInfo.getLevel());
				OPCAlarmInfo1.setMessage(alarmConfigInfo.getMessage());
				OPCAlarmInfo1.setTime(itemInfo.getTime());
				lsAlarmInfos.add(OPCAlarmInfo1);
			}
		}
		return lsAlarmInfos;
	}

	/**
	 * Closes the storer that the factory shares among all groups of the adapter, so closing one
	 * group's callback closes it for the others too.
	 */
	public void close() {
		this.storager.close();
	}

}
