/*
 * Serializable row model for SR_CONTACT, holding one contact's id, person name, phone, email,
 * address and description as plain Strings. The accessors do no checking or formatting, so a phone
 * number or email is kept exactly as given, and every field is null until set. User and
 * Organization refer to it, and ServiceDescription uses it for the responsible person.
 */
package com.fensalor.esb.base.sr.model.auth;

import java.io.Serializable;

/**
 * 联系方式, 对应表 SR_CONTACT.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 2734961315659805287L;

	/**
	 * 联系方式id (CONTACT_ID)
	 */
	private String id;

	/**
	 * 联系人 (PERSON_NAME)
	 */
	private String personName;

	/**
	 * 电话 (PHONE)
	 */
	private String phone;

	/**
	 * 邮箱 (EMAIL)
	 */
	private String email;

	/**
	 * 地址 (ADDRESS)
	 */
	private String address;

	/**
	 * 描述 (DESCRIPTION)
	 */
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
