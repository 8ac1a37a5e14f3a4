package com.fensalor.esb.base.sr;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.auth.PermissionInfo;
import com.fensalor.esb.base.sr.model.auth.role.Role;

import java.util.List;

/**
 * 角色的维护程序
 * 
 * 
 */
@ImplClass(className = "com.fensalor.esb.sr.auth.role.RoleManagerImpl", 
    aopListener="com.fensalor.esb.sr.listener.SRAopListener")
public interface RoleManager {

    /**
     * 向SR中添加一个角色
     * 
     * @param role
     * @throws SRException
     */
    public void addRole(Role role) throws SRException;

    /**
     * 更新SR中保存的角色信息
     * 
     * @param role
     * @throws SRException
     */
    public void updateRole(Role role) throws SRException;

    /**
     * 判断RoleName是否被使用
     * @param roleName
     * @return
     * @throws SRException
     */
    public boolean existsRoleName(String roleName) throws SRException;

    /**
     * 从SR中移除对应的角色
     * 
     * @param roleId
     * @throws SRException
     */
    public void removeRole(String roleId) throws SRException;

    /**
     * 获取指定角色
     * 
     * @param roleId
     * @throws SRException
     */
    public Role getRole(String roleId) throws SRException;

    /**
     * 获取所有的角色
     * 
     * @return
     * @throws SRException
     */
    public List<Role> getAllRole() throws SRException;

    /**
     * 获取当前用户拥有的角色的列表，包括动态角色
     * 
     * @param userId
     * @return
     * @throws SRException
     */
    public List<Role> getUserRoles(String userId) throws SRException;

    /**
     * 根据符合条件的数据条数；
     * 
     * @param roleName
     * @return
     */
    public long countRole(String roleName) throws SRException;

    /**
     * 分页获取符合条件的角色；
     * 
     * @return
     */
    public List<Role> listPageRole(String roleName, int pageIndex, int pageSize) throws SRException;

    /**
     * 获取角色的系统权限；
     * 
     * @param roleId
     * @return
     * @throws SRException
     */
    public List<PermissionInfo> getRolePermissions(String roleId) throws SRException;

    /**
     * 获取角色拥有的指定组织机构的权限
     * 
     * @param roleId
     * @param orgId
     * @return
     * @throws SRException
     */
    public List<Permission> getOrganizationPermissions(String roleId, String orgId) throws SRException;

    /**
     * 为指定角色添加系统权限
     * 
     * @param roleId
     * @param permissions
     * @throws SRException
     */
    public void addSystemPermissions(String roleId, List<Permission> permissions) throws SRException;

    /**
     * 为指定角色添加系统权限,先删再添加
     * 
     * @param roleId
     * @param permissions
     * @throws SRException
     */
    public void grantSystemPermissions(String roleId, List<Permission> permissions) throws SRException;

    /**
     * 为指定角色针对指定组织机构添加权限
     * 
     * @param roleId
     * @param orgId
     * @param permissions
     * @throws SRException
     */
    public void addOrgObjectPermissions(String roleId, String orgId, List<Permission> permissions) throws SRException;

    /**
     * 移除指定角色所有的系统权限
     * 
     * @param roleId
     * @throws SRException
     */
    public void removeSystemPermissions(String roleId) throws SRException;

    /**
     * 为指定角色添加针对指定组织机构的权限,先删再添加
     * 
     * @param roleId
     * @param orgId
     * @param permissions
     * @throws SRException
     */
    public void grantOrgObjectPermissions(String roleId, String orgId, List<Permission> permissions) throws SRException;

    /**
     * 为指定角色删除组织机构权限
     * 
     * @param roleId
     * @param orgId
     * @throws SRException
     */
    public void removeOrgObjectPermissions(String roleId, String orgId) throws SRException;
}
