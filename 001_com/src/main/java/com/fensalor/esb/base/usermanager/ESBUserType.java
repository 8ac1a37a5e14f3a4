/*
 * Kinds of ESB user; NORMAL marks an ordinary user.
 */
package com.fensalor.esb.base.usermanager;

public enum ESBUserType {
	/**
	 * 普通用户
	 */
	NORMAL,
	OUTSIDE
}
