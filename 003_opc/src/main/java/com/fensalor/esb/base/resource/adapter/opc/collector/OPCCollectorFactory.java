/*
 * Builds and caches one collector per adapter ID in a static map shared by every caller.
 * createCollector stops any collector already cached under the same ID. It then builds a
 * UtGardServerCollector whose groups each get their own data callback but share one connection
 * description and one storage bundle from getStorage. The returned collector is not started here,
 * so start has to be called on it. getCollector reuses the cached collector and builds one only
 * when none exists for the ID.
 */
package com.fensalor.esb.base.resource.adapter.opc.collector;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.adapter.opc.collector.utgard.OPCGroupDataCallBack;
import com.fensalor.esb.base.resource.adapter.opc.collector.utgard.UtGardGroupCollector;
import com.fensalor.esb.base.resource.adapter.opc.collector.utgard.UtGardServerCollector;
import com.fensalor.esb.base.resource.adapter.opc.helper.OPCHelper;
import com.fensalor.esb.base.resource.adapter.opc.model.OPCAdapterInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.group.OPCGroupInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCHistoryStorageConfigInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCRealTimeStroageConfigInfo;
import com.fensalor.esb.base.resource.adapter.opc.storage.MongoDBStroager;
import com.fensalor.esb.base.resource.adapter.opc.storage.OPCStorager;
import com.fensalor.esb.base.resource.adapter.opc.storage.RedisStorager;

import java.util.HashMap;
import java.util.Map;

import org.openscada.opc.lib.common.ConnectionInformation;

public class OPCCollectorFactory {
	/**
	 * Keyed by adapter ID; each createCollector call replaces the entry for its ID, and
	 * removeCollector drops it.
	 */
	private static Map<String, IServerCollector> collectorMap = new HashMap<String, IServerCollector>();

	public static IServerCollector createCollector(OPCAdapterInfo adapterInfo) throws ESBException {
		IServerCollector serverCollector = collectorMap.get(adapterInfo.getAdapterID());
		// Stopping the old collector closes its group connections and their storers before the new
		// collector takes its place under the same key.
		if (serverCollector != null)
			serverCollector.stop();
		UtGardServerCollector localServerCollector = new UtGardServerCollector();
		localServerCollector.setAdapterInfo(adapterInfo);
		ConnectionInformation ci = OPCHelper.getConnectionInformation(adapterInfo);
		// A single storage bundle is built here and handed to every group's callback, so all
		// groups of the adapter write through the same storers.
		OPCStorager storage = getStorage(adapterInfo);
		for (OPCGroupInfo groupInfo : adapterInfo.getGroups()) {
			OPCGroupDataCallBack groupDataCallBack = new OPCGroupDataCallBack();
			groupDataCallBack.setId(groupInfo.getGroupID());
			groupDataCallBack.setAlarmConfigs(groupInfo.getAlarmConfigs());
			groupDataCallBack.setStorager(storage);
			UtGardGroupCollector groupCollector = new UtGardGroupCollector(groupInfo, ci, groupDataCallBack);
			localServerCollector.addGroupCollector(groupInfo.getGroupID(), groupCollector);
		}
		serverCollector = localServerCollector;
		collectorMap.put(adapterInfo.getAdapterID(), serverCollector);
		return serverCollector;
	}

	private static OPCStorager getStorage(OPCAdapterInfo adapterInfo) {
		OPCStorager storage = new OPCStorager();
		// One Redis storer per real-time config and one MongoDB storer per history config; with
		// two real-time configs and one history config, the bundle holds two and one. Empty config
		// lists give an empty bundle.
		for (OPCRealTimeStroageConfigInfo realTimeStroageConfigInfo : adapterInfo.getRealTimeStorageConfigs()) {
			RedisStorager redisStorager = new RedisStorager(realTimeStroageConfigInfo.getDataSource());
			storage.getRealTimeStoragers().add(redisStorager);
		}
		for (OPCHistoryStorageConfigInfo historyStorageConfigInfo : adapterInfo.getHistoryStorageConfigs()) {
			MongoDBStroager mongoDBStroager = new MongoDBStroager(historyStorageConfigInfo.getDataSource());
			storage.getHistoryStoragers().add(mongoDBStroager);
		}
		return storage;
	}

	public static IServerCollector getCollector(OPCAdapterInfo adapterInfo) throws ESBException {
		IServerCollector collector = collectorMap.get(adapterInfo.getAdapterID());
		if (collector == null) {
			collector = createCollector(adapterInfo);
		}
		return collector;
	}

	/**
	 * Only drops the cache entry; the collector is not stopped, so its connections stay open
	 * unless stop was called on it earlier.
	 */
	public static void removeCollector(OPCAdapterInfo adapterInfo) throws ESBException {
		collectorMap.remove(adapterInfo.getAdapterID());
	}

}
