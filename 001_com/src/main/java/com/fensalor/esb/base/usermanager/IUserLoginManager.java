package com.fensalor.esb.base.usermanager;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.model.ESBUserToken;

/**
 * 用户登录服务
 */
@ImplClass(className = "com.fensalor.esb.config.usermanager.UserLoginManager")
public interface IUserLoginManager {
	
	/**
	 * 登录
	 * @param username
	 * @param password
	 * @throws ESBException
	 */
	public ESBUserToken login(String username, String password) throws ESBException;

	/**
	 * 注销
	 */
	public void logout();
	
	/**
	 * 是否登录
	 * @param sessionID
	 * @return
	 */
	public boolean isLogin(String sessionID);
	
	/**
	 * 判断权限
	 * 
	 * @param important
	 * @return
	 * @throws ESBException
	 */
	@MethodDescription(value = "isPermitted1")
	public boolean isPermitted(String important) throws ESBException;

	/**
	 * 批量判断权限
	 * 
	 * @param importants
	 * @return
	 * @throws ESBException
	 */
	public boolean isPermittedAll(String importants[]) throws ESBException;

	/**
	 * 批量判断权限的快速实现
	 * 
	 * @param importants
	 * @return
	 * @throws ESBException
	 */
	@MethodDescription(value = "isPermitted2")
	public boolean[] isPermitted(String importants[]) throws ESBException;

	/**
	 * 获取当前主体所有权限
	 * 
	 * @return
	 * @throws ESBException
	 */
	public String[] getAllPermissions() throws ESBException;

	/**
	 * 通过用户名获取密码
	 * 
	 * @param username
	 * @return
	 * @throws ESBException
	 */
	public String getPasswordByUsername(String username) throws ESBException;
}
