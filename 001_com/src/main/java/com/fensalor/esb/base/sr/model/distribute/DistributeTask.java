/*
 * Serializable model of one distribution task from SR_DISTRIBUTE: services matching an optional
 * category filter and an optional organization filter go to the remote registry named by
 * remoteSRRouteName, logged in with userName and password, and are placed by default in the remote
 * organization wsDefaultTargetOrgId. Several fields have no column: categoryName and orgName hold
 * full path names alongside their ids, and distributeOperations holds what the current user may do
 * to the task. All fields start null, and the accessors store and return references unchanged.
 */
package com.fensalor.esb.base.sr.model.distribute;

import com.fensalor.esb.base.sr.model.auth.SROperations;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Set;

/**
 * 分发(路由)任务, 对应表 SR_DISTRIBUTE: 把符合组织机构/分类条件的服务分发到远程服务注册库.
 */
public class DistributeTask implements Serializable {

	private static final long serialVersionUID = 2194816784721086015L;

	/**
	 * 任务id (DISTRIBUTE_ID)
	 */
	private String id;

	/**
	 * 任务名 (NAME)
	 */
	private String name;

	/**
	 * 远程服务注册库的路由名 (ROUTE_NAME)
	 */
	private String remoteSRRouteName;

	/**
	 * 登录远程服务注册库的用户名 (USER_NAME)
	 */
	private String userName;

	/**
	 * 登录远程服务注册库的密码 (PASSWORD)
	 */
	private byte[] password;

	/**
	 * 分发的服务分类id, 为空表示不限 (CATEGORY_ID)
	 */
	private String categoryId;

	/**
	 * 分发的服务分类全路径名
	 */
	private String categoryName;

	/**
	 * 分发的组织机构id, 为空表示不限 (ORG_ID)
	 */
	private String orgId;

	/**
	 * 分发的组织机构全路径名
	 */
	private String orgName;

	/**
	 * 服务在远程注册库中默认所属的组织机构id (WS_DEFAULT_TARGET_ORG_ID)
	 */
	private String wsDefaultTargetOrgId;

	/**
	 * 服务在远程注册库中默认所属的组织机构名 (WS_DEFAULT_TARGET_ORG_NAME)
	 */
	private String destOrgName;

	/**
	 * 描述 (DESCRIPTION)
	 */
	private String description;

	/**
	 * 创建时间 (DISTRIBUTE_DATE)
	 */
	private Timestamp distributeDate;

	/**
	 * 最近更新时间 (UPDATE_DATE)
	 */
	private Timestamp updateDate;

	/**
	 * 当前用户对该任务可做的操作
	 */
	private Set<SROperations> distributeOperations;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemoteSRRouteName() {
		return remoteSRRouteName;
	}

	public void setRemoteSRRouteName(String remoteSRRouteName) {
		this.remoteSRRouteName = remoteSRRouteName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns the stored byte array itself, so a caller that changes or clears it changes this
	 * task's password.
	 */
	public byte[] getPassword() {
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * Set independently of orgId, so changing one does not update the other.
	 */
	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getWsDefaultTargetOrgId() {
		return wsDefaultTargetOrgId;
	}

	public void setWsDefaultTargetOrgId(String wsDefaultTargetOrgId) {
		this.wsDefaultTargetOrgId = wsDefaultTargetOrgId;
	}

	/**
	 * Name paired with wsDefaultTargetOrgId despite the different prefix; the two are set
	 * separately, so nothing here keeps them consistent.
	 */
	public String getDestOrgName() {
		return destOrgName;
	}

	public void setDestOrgName(String destOrgName) {
		this.destOrgName = destOrgName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Creation time, read from DISTRIBUTE_DATE; both Timestamps are mutable and are returned as
	 * stored.
	 */
	public Timestamp getDistributeDate() {
		return distributeDate;
	}

	public void setDistributeDate(Timestamp distributeDate) {
		this.distributeDate = distributeDate;
	}

	public Timestamp getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Timestamp updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * May be null, as the set has no initial value.
	 */
	public Set<SROperations> getDistributeOperations() {
		return distributeOperations;
	}

	public void setDistributeOperations(Set<SROperations> distributeOperations) {
		this.distributeOperations = distributeOperations;
	}

}
