/*
 * UserToken for the service registry that ties a login session id to the logged-in user's id; both
 * start null and are passed through unchanged.
 */
package com.fensalor.esb.base.sr.model.auth.user;

import com.fensalor.esb.base.communication.UserToken;

/**
 * 服务注册库的用户登录标识.
 */
public class SRUserToken implements UserToken {

	private static final long serialVersionUID = -8674619944624963488L;

	/**
	 * 登录会话id
	 */
	private String sessionId;

	/**
	 * 登录用户id
	 */
	private String userId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
