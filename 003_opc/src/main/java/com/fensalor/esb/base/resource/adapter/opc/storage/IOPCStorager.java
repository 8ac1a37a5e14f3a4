/*
 * Contract shared by the OPC storage back ends: save takes an id, one reading and its alarms;
 * close releases resources.
 */
package com.fensalor.esb.base.resource.adapter.opc.storage;

import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCAlarmInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCHistoryInfo;

import java.util.List;

public interface IOPCStorager {

	public void save(String id, OPCHistoryInfo historyInfo, List<OPCAlarmInfo> lsAlarmInfos);

	public void close();
}
