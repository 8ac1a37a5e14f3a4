package com.fensalor.esb.security.manager;

/**
 * <p/>
 * <p>系统权限分配项。每个 {@link com.fensalor.esb.security.manager.IRole} 是一个权限分配项集合</p>
 *
 */
public interface IGrantEntry {
    /**
     * 返回角色id
     *
     * @return id
     */
    String getRoleID();

    /**
     * 返回服务分配点id
     *
     * @return 服务分配点id
     */

    String getPermissionID();

    /**
     * 此权限分配项是否是授权，true为授权，false为禁止
     *
     * @return 是否授权
     */
    boolean isPositive();
}
