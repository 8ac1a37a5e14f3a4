/*
 * Defines a mutable user record: getters supply values that AuthDataManager binds to SQL
 * parameters, and setters let it rebuild a user from a result row.
 */
package com.fensalor.esb.security.manager;

import java.util.Date;

/**
 * 用户
 */
public interface IUser {
	/**
	 * 用户id
	 */
	String getUserID();

	/**
	 * 用户名称
	 */
	String getUserName();

	/**
	 * 用户密码
	 */
	String getPassword();

	/**
	 * 获取电话号码
	 */
	String getPhone();

	/**
	 * 获取邮箱地址
	 */
	String getEmail();

	/**
	 * 创建时间
	 */
	Date getCreateTime();

	/**
	 * 更新时间
	 */
	Date getUpdateTime();

	/**
	 * 创建该用户的用户id
	 */
	String getCreatorUserID();
    /**
     * 是否显示欢迎界面.看页面的显示说明
     */
    boolean isShowWelcomePage();    

	/**
	 * Must be non-null when passed to addUser or updateUser, which loop over its length to write
	 * one link row per role.
	 */
	IRole[] getRoles();

	String getStatus();

	void setUserID(String userID);

    void setUserName(String userName);

    void setPassword(String password);

    void setPhone(String phone);

    void setEmail(String email);

    void setCreateTime(Date createTime);

    void setUpdateTime(Date updateTime);

    void setCreatorUserID(String creatorUserID);

    void setShowWelcomePage(boolean showWelcomePage);

    void setRoles(IRole[] roles);

    void setStatus(String status);
}
