package com.fensalor.esb.base.communication;

public class UserContext {
	private static ThreadLocal<UserToken> currentUserToken = new ThreadLocal<UserToken>();

	public static UserToken getCurrentUserToken() {
		return currentUserToken.get();
	}

	public static void setCurrentUserToken(UserToken currentUserToken) {
		UserContext.currentUserToken.set(currentUserToken);
	}
}
