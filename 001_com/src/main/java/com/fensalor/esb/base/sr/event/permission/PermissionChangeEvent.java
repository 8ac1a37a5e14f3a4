/*
 * Event naming, by user id only, whose permissions changed; the id starts null and is passed
 * through unchanged.
 */
package com.fensalor.esb.base.sr.event.permission;

import com.fensalor.esb.base.communication.event.Event;

/**
 * 权限变更事件
 *
 */
public class PermissionChangeEvent implements Event {
	private static final long serialVersionUID = -3008760551560321864L;
	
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
