/*
 * Keeps the latest OPC reading and its alarms in Redis as JSON strings, over one Jedis connection
 * to a data source looked up by name. A null jedis means "not connected". Both init and save fall
 * back to close on failure, and the next save reconnects first.
 */
package com.fensalor.esb.base.resource.adapter.opc.storage;

import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCAlarmInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.stroage.OPCHistoryInfo;
import com.fensalor.esb.base.resource.nosqlds.redis.model.RedisDSInfo;
import com.fensalor.esb.base.util.json.JacksonUtil;
import com.fensalor.esb.config.nosqlds.redis.RedisDSManager;
import com.fensalor.logging.Logger;

import java.util.List;

import redis.clients.jedis.Jedis;

public class RedisStorager implements IOPCStorager {

	private static final Logger logger = Logger.getLogger(RedisStorager.class.getName());

	private String ds;

	Jedis jedis;

	public RedisStorager(String ds) {
		this.ds = ds;
		init();
	}

	public void init() {

		try {
			RedisDSInfo dsInfo = RedisDSManager.getInstance().getDataSourcesByName(ds);

			jedis = new Jedis(dsInfo.getIp(), dsInfo.getPort());
			jedis.connect();

			boolean isConnect = true;
			if (dsInfo.isAuth()) {
				// authenticate before performing any operation.
				String result = jedis.auth(dsInfo.getPassword());
				// The auth reply must equal "OK", ignoring case. Any other reply counts as a
				// failure and is thrown into the catch below.
				isConnect = "OK".equalsIgnoreCase(result);
			}

			if (!isConnect) {
				throw new Exception("jedis鉴权失败：" + "IP：" + dsInfo.getIp() + " port：" + dsInfo.getPort());
			}

		} catch (Exception e) {
			logger.error("Redis数据源连接失败", e);
			close();
		}
	}

	@Override
	public void save(String id, OPCHistoryInfo historyInfo, List<OPCAlarmInfo> lsAlarmInfos) {

		if (jedis == null) {
			init();
		}

		if (jedis == null) {
			return;
		}

		try {
			String historyString = JacksonUtil.alwaysMapper().toJson(historyInfo);
			// The key is the id, a dot and the item ID, for example "line1.T01". Because set
			// replaces the prior value, only the newest reading per item is kept.
			jedis.set(id + "." + historyInfo.getItemID(), historyString);

			for (OPCAlarmInfo opcAlarmInfo : lsAlarmInfos) {
				String alarmString = JacksonUtil.alwaysMapper().toJson(opcAlarmInfo);
				// Alarms use "alarm." plus that same id and item key, for example
				// "alarm.line1.T01".
				jedis.set("alarm." + id + "." + historyInfo.getItemID(), alarmString);
			}

		} catch (Exception e) {
			logger.error("数据写入Reids时出现异常", e);
			close();
		}
	}

	@Override
	public void close() {
		if (jedis != null) {

			try {
				jedis.disconnect();
			} catch (Exception ex) {
				logger.error("终止Redis连接时出现异常", ex);
			}
			// The field is cleared even when disconnect threw, so the next save always opens a
			// fresh connection.
			jedis = null;
		}

	}

}
