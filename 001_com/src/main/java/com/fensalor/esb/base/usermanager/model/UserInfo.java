/*
 * Holds one console user record as a mutable bean with no validation. Every getter returns what
 * its setter last stored, and null if the setter was never called.
 */
package com.fensalor.esb.base.usermanager.model;

import java.io.Serializable;

/**
 * ESB控制台用户信息 (IUserManager), as stored in the user table. The times are kept as the text
 * read from the database.
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed serialization version, so serialized objects stay compatible as long as the field
	 * layout does.
	 */
	private static final long serialVersionUID = 1L;

	/** 用户ID */
	private String id;

	/** 用户名 */
	private String userName;

	/** 密码 (存储时为加盐MD5) */
	private String password;

	/** 联系人 */
	private String linkMan;

	/** 电话 */
	private String phone;

	/** 邮箱 */
	private String email;

	/** 创建该用户的上级用户名 */
	private String parent;

	/** 是否显示欢迎页 */
	private String showWelcomePage;

	/** 创建时间 */
	private String createTime;

	/** 更新时间 */
	private String updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stores the text exactly as given; no hashing is done here.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getShowWelcomePage() {
		return showWelcomePage;
	}

	/**
	 * The flag is kept as text, not a boolean, so its value is whatever the caller wrote.
	 */
	public void setShowWelcomePage(String showWelcomePage) {
		this.showWelcomePage = showWelcomePage;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * The time is kept as unparsed text, so its format is whatever the caller supplied.
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
