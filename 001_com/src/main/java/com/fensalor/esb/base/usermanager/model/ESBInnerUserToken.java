/*
 * Singleton token for inner calls; ESBAopListener hashes its fixed session id and accepts it only
 * when that matches its stored digest.
 */
package com.fensalor.esb.base.usermanager.model;

import com.fensalor.esb.base.communication.UserToken;

public class ESBInnerUserToken implements UserToken {
	
	private static final long serialVersionUID = 4988700661365727067L;
	public static final ESBInnerUserToken INSTANCE = new ESBInnerUserToken();
	
	private String sessionId ="InnerToken";

	private ESBInnerUserToken(){
	}
	
	public String getSessionId() {
		return sessionId;
	}

}
