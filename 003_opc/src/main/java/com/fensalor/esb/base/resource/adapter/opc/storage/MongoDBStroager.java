/*
 * Writes OPC readings and alarms to the MongoDB database of a data source looked up by name. The
 * constructor connects at once through init. From then on a null client means "not connected",
 * because every failure in init or in a write is logged and ends in close. Each write checks that
 * state and calls init again first, so a lost connection is retried on the next call. Readings go
 * to a collection named by the id; alarms all go to one shared collection.
 */
package com.fensalor.esb.base.resource.adapter.opc.storage;

import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCAlarmInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCHistoryInfo;
import com.fensalor.esb.base.resource.nosqlds.mongodb.model.MongoDBDSInfo;
import com.fensalor.esb.config.nosqlds.mongodb.MongoDBDSManager;
import com.fensalor.logging.Logger;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.ServerAddress;

import java.util.List;

public class MongoDBStroager implements IOPCStorager {

	private static final Logger logger = Logger.getLogger(MongoDBStroager.class.getName());
	private String ds;

	private MongoClient client = null;
	private DB mydb = null;

	public MongoDBStroager(String ds) {
		this.ds = ds;
		init();
	}

	public void init() {

		try {
			MongoDBDSInfo dsInfo = MongoDBDSManager.getInstance().getDataSourcesByName(ds);
			MongoClientOptions.Builder builder = new MongoClientOptions.Builder();
			builder.connectTimeout(dsInfo.getConnectTimeout());
			builder.autoConnectRetry(false);
			MongoClientOptions mongoClientOptions = builder.build();
			client = new MongoClient(new ServerAddress(dsInfo.getIp(), dsInfo.getPort()), mongoClientOptions);
			mydb = client.getDB(dsInfo.getDbName());
			// getStats sends a command to the server, so an unreachable host fails here inside
			// init rather than at the first insert.
			mydb.getStats();
			boolean isConnect = true;
			if (dsInfo.isAuth()) {
				isConnect = mydb.authenticate(dsInfo.getUserName(), dsInfo.getPassword().toCharArray());
			}
			// Throwing sends a failed login down the same log-and-close path as a connection
			// error.
			if (!isConnect) {
				throw new Exception(
						"MongoDB鉴权失败：" + "IP：" + dsInfo.getIp() + " port：" + dsInfo.getPort() + " database:" + dsInfo.getDbName());
			}
		} catch (Exception e) {
			logger.error("MongoDB连接失败", e);
			close();
		}
	}

	@Override
	public void save(String id, OPCHistoryInfo historyInfo, List<OPCAlarmInfo> lsAlarmInfos) {
		// If saveHistory fails and closes the client, saveAlarm calls init again within the same
		// save call before writing alarms.
		saveHistory(id, historyInfo);
		saveAlarm(id, lsAlarmInfos);
	}

	private void saveHistory(String id, OPCHistoryInfo historyInfo) {

		if (client == null) {
			init();
		}

		if (client == null) {
			return;
		}

		try {

			// Each id gets its own collection, for example id "line1" writes to collection
			// "line1", with one document per reading.
			DBCollection coll = mydb.getCollection(id);
			DBObject doc = new BasicDBObject();
			doc.put("itemID", historyInfo.getItemID());
			doc.put("value", historyInfo.getValue());
			doc.put("quality", historyInfo.getQuality());
			doc.put("time", historyInfo.getTime());
			coll.insert(doc);

		} catch (Exception e) {
			logger.error("数据写入MongoDB时出现异常", e);
			close();
		}
	}

	private void saveAlarm(String id, List<OPCAlarmInfo> lsAlarmInfos) {

		if (client == null) {
			init();
		}
		if (client == null) {
			return;
		}

		try {

			DBCollection alarmColl = mydb.getCollection("ESBOPCAlarm");

			// There is one insert per alarm; an exception partway through skips the remaining
			// alarms, while those already inserted stay stored.
			for (OPCAlarmInfo opcAlarmInfo : lsAlarmInfos) {

				DBObject alarmDoc = new BasicDBObject();
				alarmDoc.put("itemID", opcAlarmInfo.getItemID());
				alarmDoc.put("value", opcAlarmInfo.getValue());
				alarmDoc.put("quality", opcAlarmInfo.getQuality());
				alarmDoc.put("level", opcAlarmInfo.getLevel());
				alarmDoc.put("time", opcAlarmInfo.getTime());
				alarmDoc.put("message", opcAlarmInfo.getMessage());
				alarmColl.insert(alarmDoc);

			}

		} catch (Exception e) {
			logger.error("MongoDB连接失败", e);
			close();
		}
	}

	@Override
	public void close() {
		if (client != null) {
			client.close();
		}
		client = null;
	}
}
