/*
 * Adds MongoDB-specific settings (database name, user name and connection timeout) to the shared
 * NoSQL fields. JAXB marshals the whole set, inherited fields included, under a mongoDBDSInfo root
 * element.
 */
package com.fensalor.esb.base.resource.nosqlds.mongodb.model;

import com.fensalor.esb.base.resource.nosqlds.NoSQLDBDSInfo;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 用于封装MongoDB数据源的相关信息
 */
@XmlRootElement(name = "mongoDBDSInfo")
public class MongoDBDSInfo extends NoSQLDBDSInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * 数据库名称
	 */
	private String dbName;

	/**
	 * 鉴权用户名
	 */
	private String userName;

	/**
	 * 连接超时(毫秒)，默认同MongoDB客户端的10000
	 */
	private int connectTimeout = 10000;

	@XmlElement
	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	@XmlElement
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Holds 10000 ms unless set; any other value, including 0, is stored as given.
	 */
	@XmlElement
	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
}
