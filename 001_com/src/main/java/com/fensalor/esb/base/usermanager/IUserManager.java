package com.fensalor.esb.base.usermanager;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.model.UserInfo;

import java.util.List;

/**
 * 用户管理服务
 */
@ImplClass(className = "com.fensalor.esb.config.usermanager.UserManager",aopListenerClass = ESBAopListener.class)
public interface IUserManager {
	
	/**
	 * 用户身份验证
	 * 
	 * @param username
	 * @param password
	 * @return
	 * @throws ESBException
	 */
	public boolean identify(String username, String password)throws ESBException;
	
	/**
	 * 创建用户
	 * @param userInfo
	 * @return
	 * @throws ESBException 
	 */
	public boolean create(UserInfo userInfo) throws ESBException;
	
	/**
	 * 通过ID删除用户
	 * @param userId
	 * @return
	 * @throws ESBException 
	 */
	public boolean delete(String userId) throws ESBException;
	
	/**
	 * 修改用户
	 * @param userinfo
	 * @return
	 * @throws ESBException
	 */
	public boolean update(UserInfo userinfo) throws ESBException;
	
	/**
	 * 修改是否显示启动界面
	 * @param userId
	 * @param show
	 * @return
	 * @throws ESBException
	 */
	public boolean updateShowWelcomePage(String userId,String show) throws ESBException;
	
	/**
	 * 通过类型查询用户
	 * @param type
	 * @return
	 */
	public List<UserInfo> getUsers(String type) throws ESBException;
	
	/**
	 * 获取所有用户，包括超级管理员
	 * 
	 * @return
	 * @throws ESBException
	 */
	public List<UserInfo> getAllUser()throws ESBException;
	
	/**
	 * 获取用户
	 * @param userId
	 * @return
	 * @throws ESBException
	 */
	public UserInfo getUserInfoById(String userId) throws ESBException;
	
	/**
	 * 通过用户名获取用户
	 * 
	 * @param userName
	 * @return
	 * @throws ESBException
	 */
	public UserInfo getUserInfoByName(String userName)throws ESBException;
	
	/**
	 * 判断用户是否存在
	 * @param username
	 * @return
	 * @throws ESBException
	 */
	public boolean exist(String username) throws ESBException;
}
