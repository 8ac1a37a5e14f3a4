package com.fensalor.esb.base.usermanager;

import com.fensalor.esb.base.exception.ESBException;

public interface UserLoginHandler {
	/**
	 * 用户登录处理接口
	 * @param username
	 * @param password
	 */
	void login(String username, String password) throws ESBException;
}
