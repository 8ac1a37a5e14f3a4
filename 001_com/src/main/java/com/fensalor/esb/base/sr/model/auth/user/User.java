/*
 * Serializable row model for SR_USER. The CONTACT_ID column is held as a whole Contact object
 * rather than an id, and userOperations, which starts null, holds what the current user may do to
 * this user. All accessors store and return references unchanged, so a shared Contact that is
 * edited elsewhere shows the change here.
 */
package com.fensalor.esb.base.sr.model.auth.user;

import com.fensalor.esb.base.sr.model.auth.Contact;
import com.fensalor.esb.base.sr.model.auth.SROperations;

import java.io.Serializable;
import java.util.Set;

/**
 * 服务注册库的用户, 对应表 SR_USER.
 */
public class User implements Serializable {

	private static final long serialVersionUID = -4824047023482087621L;

	/**
	 * 用户id (USER_ID)
	 */
	private String id;

	/**
	 * 用户名 (USER_NAME)
	 */
	private String userName;

	/**
	 * 描述 (DESCRIPTION)
	 */
	private String description;

	/**
	 * 联系方式 (CONTACT_ID)
	 */
	private Contact contact;

	/**
	 * 当前用户对该用户可做的操作
	 */
	private Set<SROperations> userOperations;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public Set<SROperations> getUserOperations() {
		return userOperations;
	}

	public void setUserOperations(Set<SROperations> userOperations) {
		this.userOperations = userOperations;
	}

}
