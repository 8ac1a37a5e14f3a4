/*
 * A mutable holder for one logged-in user's id, login time and last access time; it keeps the Date
 * references it is given and never updates them itself.
 */
package com.fensalor.esb.sr.auth.user;

import java.util.Date;

/**
 * 登录用户的会话状态
 * 
 */
public class UserStatus {

	/**
	 * 登录用户id
	 */
	private String userId;

	/**
	 * 登录时间
	 */
	private Date loginDate;

	/**
	 * 最后一次访问时间
	 */
	private Date lastUpdateDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

}
