/*
 * Fans each save out to two lists of back ends, the real-time list first and then the history
 * list, passing the same arguments to every one. Because it also implements the interface, a
 * composite can hold another composite. Exceptions from a back end are not caught here, so one
 * that throws skips those after it.
 */
package com.fensalor.esb.base.resource.adapter.opc.storage;

import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCAlarmInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCHistoryInfo;

import java.util.ArrayList;
import java.util.List;

public class OPCStorager implements IOPCStorager {

	private List<IOPCStorager> historyStoragers = new ArrayList<IOPCStorager>();
	private List<IOPCStorager> realTimeStoragers = new ArrayList<IOPCStorager>();

	public List<IOPCStorager> getHistoryStoragers() {
		return historyStoragers;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list change which back
	 * ends receive saves.
	 */
	public void setHistoryStoragers(List<IOPCStorager> historyStoragers) {
		this.historyStoragers = historyStoragers;
	}

	public List<IOPCStorager> getRealTimeStoragers() {
		return realTimeStoragers;
	}

	public void setRealTimeStoragers(List<IOPCStorager> realTimeStoragers) {
		this.realTimeStoragers = realTimeStoragers;
	}

	@Override
	public void save(String id, OPCHistoryInfo historyInfo, List<OPCAlarmInfo> lsAlarmInfos) {
		realTimeSave(id, historyInfo, lsAlarmInfos);
		historySave(id, historyInfo, lsAlarmInfos);
	}

	private void realTimeSave(String id, OPCHistoryInfo historyInfo, List<OPCAlarmInfo> lsAlarmInfos) {

		if (realTimeStoragers.size() == 0) {
			return;
		}

		for (IOPCStorager storager : realTimeStoragers) {
			storager.save(id, historyInfo, lsAlarmInfos);
		}
	}

	private void historySave(String id, OPCHistoryInfo historyInfo, List<OPCAlarmInfo> lsAlarmInfos) {

		if (historyStoragers.size() == 0) {
			return;
		}
		for (IOPCStorager storager : historyStoragers) {
			storager.save(id, historyInfo, lsAlarmInfos);
		}
	}

	@Override
	public void close() {
		// Closes the real-time back ends before the history ones, in the same order that save
		// uses.
		for (IOPCStorager storager : realTimeStoragers) {
			storager.close();
		}
		for (IOPCStorager storager : historyStoragers) {
			storager.close();
		}
	}

}
