/*
 * Serializable record of one service distributed to one remote registry, from
 * SR_DISTRIBUTE_SERVICES. Its id is read from DISTRIBUTE_ID, a column name DistributeTask also
 * uses for its id. wsName has no column of its own and starts null unless filled in. The two
 * Timestamps mark the first distribution and the latest update, and both are null until set.
 */
package com.fensalor.esb.base.sr.model.distribute;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 服务的分发记录, 对应表 SR_DISTRIBUTE_SERVICES.
 */
public class DistributeServiceInfo implements Serializable {

	private static final long serialVersionUID = 4921187721632164200L;

	/**
	 * 分发任务id (DISTRIBUTE_ID)
	 */
	private String id;

	/**
	 * 被分发的服务id (WS_ID)
	 */
	private String wsId;

	/**
	 * 被分发的服务名
	 */
	private String wsName;

	/**
	 * 目标服务注册库的路由名 (ROUTE_NAME)
	 */
	private String remoteSRRouteName;

	/**
	 * 分发时间 (DISTRIBUTE_DATE)
	 */
	private Timestamp distributeDate;

	/**
	 * 最近更新时间 (UPDATE_DATE)
	 */
	private Timestamp updateDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWsId() {
		return wsId;
	}

	public void setWsId(String wsId) {
		this.wsId = wsId;
	}

	public String getWsName() {
		return wsName;
	}

	public void setWsName(String wsName) {
		this.wsName = wsName;
	}

	public String getRemoteSRRouteName() {
		return remoteSRRouteName;
	}

	public void setRemoteSRRouteName(String remoteSRRouteName) {
		this.remoteSRRouteName = remoteSRRouteName;
	}

	/**
	 * Timestamp is mutable and is returned as stored, so changing the returned object alters this
	 * record.
	 */
	public Timestamp getDistributeDate() {
		return distributeDate;
	}

	public void setDistributeDate(Timestamp distributeDate) {
		this.distributeDate = distributeDate;
	}

	public Timestamp getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Timestamp updateDate) {
		this.updateDate = updateDate;
	}

}
