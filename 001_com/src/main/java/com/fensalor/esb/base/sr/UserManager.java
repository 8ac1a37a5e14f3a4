package com.fensalor.esb.base.sr;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.model.auth.user.SRUserToken;
import com.fensalor.esb.base.sr.model.auth.user.User;

import java.util.List;

/**
 * 用户管理接口。控制以下功能:
 * <li>添加，修改，删除用户。</li>
 * <li>修改用户密码和添加用户时设置用户密码。</li>
 * <li>判断用户名是否存在。</li>
 * <li>根据用户名获取用户信息。</li>
 * <li>获取所有用户名的列表。</li>
 * <li>分页获取所有用户列表。</li>
 * <li>计算所有用户的总数。</li>
 * <li>用户登录。</li>
 * <li>用户注销。</li>
 * 
 */

@ImplClass(className = "com.fensalor.esb.sr.auth.user.UserMangerImpl", aopListener = "com.fensalor.esb.sr.listener.SRAopListener")
public interface UserManager {
	/**
	 * 添加用户
	 * @param user 要添加的用户
	 * @param password 用户的密码
	 * @throw SRException 异常
	 */
	void addUser(User user, byte[] password) throws SRException;
	
	/**
	 * 修改用户,密码无法修改
	 * @param user 要修改的用户
	 */
	void updateUser(User user) throws SRException;
	
	/**
	 * 用户修改自己的密码
	 * @param userId 要操作的用户
	 * @param oldPassword 用户的旧密码
	 * @param newPassword 用户的新密码
	 */
	@MethodDescription("changePassword1")
	void changePassword(String userId, byte[] oldPassword, byte[] newPassword) throws SRException;
	
	/**
	 * 修改用户密码
	 * @param userId 用户的用户名
	 * @param newPassword 用户的新密码
	 */
	@MethodDescription("changePassword2")
	void changePassword(String userId, byte[] newPassword) throws SRException;
	
	/**
	 * 判断用户名是否存在
	 * @param userId 用户用户名
	 * @return 如果存在则返回true,否则返回false
	 */
	boolean existsUserName(String userId) throws SRException;

	/**
	 * 根据用户名删除用户
	 * @param userId 要删除的用户用户名
	 */
	void removeUser(String userId) throws SRException;

	/**
	 * 根据用户名获取用户信息
	 * @param userId 用户用户名
	 * @return 返回用户信息
	 */
	User getUser(String userId) throws SRException;

	/**
	 * 获取所有用户名的列表
	 * @return 所有用户名的列表
	 */
	List<String> getAllUser() throws SRException;

	/**
	 * 获取用户列表的总数
	 * @param keyword 关键字
	 * @return 用户列表的总数
	 */
	long countUser(String keyword) throws SRException;

	/**
	 * 分页查询用户列表
	 * @param keyword 关键字
	 * @param pageIndex 分页索引
	 * @param pageSize 分页大小
	 * @return 用户列表
	 */
	List<User> listPageUser(String keyword, int pageIndex, int pageSize) throws SRException;
	
	/**
	 * 用户登录
	 * @param userId 用户名
	 * @param password 用户密码
	 * @return 返回用户的令牌
	 */
	SRUserToken login(String userId, byte[] password)throws SRException;
	
	/**
	 * 用户注销
	 */
	void logout() throws SRException;
}
