/*
 * Keeps one UserToken per thread, so each thread reads only the token it set itself, and null
 * until it sets one.
 */
package com.fensalor.esb.base.communication;

public class UserContext {
	private static ThreadLocal<UserToken> currentUserToken = new ThreadLocal<UserToken>();

	@SuppressWarnings("unchecked")
	public static <T extends UserToken> T getCurrentUserToken() {
		return (T) currentUserToken.get();
	}

	public static void setCurrentUserToken(UserToken currentUserToken) {
		UserContext.currentUserToken.set(currentUserToken);
	}
}
