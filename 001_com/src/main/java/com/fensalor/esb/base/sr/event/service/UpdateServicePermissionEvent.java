/*
 * Event naming, by user id only, a user whose service permissions changed; it holds the same
 * single field as PermissionChangeEvent.
 */
package com.fensalor.esb.base.sr.event.service;

import com.fensalor.esb.base.communication.event.Event;

/**
 * 服务权限更新事件
 *
 */
public class UpdateServicePermissionEvent implements Event {
	private static final long serialVersionUID = -1777688972164610556L;
	
	/**
	 * 权限变更的用户id
	 */
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
