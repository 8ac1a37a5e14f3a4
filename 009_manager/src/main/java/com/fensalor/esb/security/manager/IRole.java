package com.fensalor.esb.security.manager;

import java.util.Date;

/**
 * 角色
 */
public interface IRole {

	/**
	 * 角色id
	 * @return 角色id
	 */
    public String getRoleID();

	/**
	 * 角色名称
	 * @return 角色名称
	 */
    String getRoleName();

	/**
	 * 创建时间
	 * @return 创建时间
	 */
    Date getCreateTime();

	/**
	 * 更新时间
	 * @return 更新时间
	 */
    Date getUpdateTime();

	/**
	 * 创建用户id
	 * @return 创建用户id
	 */
    String getCreatorUserID();

	/**
	 * 获取此角色的权限分配项列表
	 * @return 权限分配项列表
	 */
    IGrantEntry[] getGrantEntries();

}
