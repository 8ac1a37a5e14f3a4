package com.fensalor.esb.base.sr;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.auth.PermissionInfo;
import com.fensalor.esb.base.sr.model.auth.Resource;
import com.fensalor.esb.base.sr.model.auth.ResourceType;

import java.util.List;

/**
 * 服务注册中心用户、角色、组织机构的权限维护
 * 
 * 
 */
@ImplClass(className = "com.fensalor.esb.sr.auth.PermissionManagerImpl", 
    aopListener="com.fensalor.esb.sr.listener.SRAopListener")
public interface PermissionManager {

    /**
     * 获取指定用户的所有权限；
     * 
     * @param userId
     * @return
     * @throws SRException
     */
    public List<PermissionInfo> getUserPermissions(String userId) throws SRException;

    /**
     * 判断userId的用户是否有系统权限permission；
     * 
     * @param userId
     * @param permission
     * @return
     * @throws SRException
     */
    public boolean hasSystemPermission(String userId, Permission permission) throws SRException;

    /**
     * 判断该用户是否有指定资源的指定权限，organization为null时，判断跟organization的权限
     * 
     * @param userId
     * @param permission
     * @param resource
     * @return
     * @throws SRException
     */
    public boolean hasObjectPermission(String userId, Permission permission, Resource resource) throws SRException;

    /**
     * 获取userId的用户拥有的指定权限的资源；
     * 
     * @param userId
     * @param permission
     * @return
     * @throws SRException
     */
    public List<Resource> getAuthorizedResources(String userId, Permission permission) throws SRException;

    /**
     * 获取userId的用户拥有的指定权限的指定类型资源；
     * 
     * @param userId
     * @param permission
     * @param type
     * @return
     * @throws SRException
     */
    public List<Resource> getAuthorizedResourcesByType(String userId, Permission permission, ResourceType type) throws SRException;

    /**
     * 为指定用户添加系统权限
     * 
     * @param userId
     * @param permission
     * @throws SRException
     */
    public void addSystemPermission(String userId, Permission permission) throws SRException;

    /**
     * 为指定用户针对指定资源项目添加权限
     * 
     * @param userId
     * @param permission
     * @param resources
     * @throws SRException
     */
    public void addObjectPermission(String userId, Permission permission, List<Resource> resources) throws SRException;

    /**
     * 为指定用户移除一个指定的系统权限
     * 
     * @param userId
     * @param permission
     * @throws SRException
     */
    public void removeSystemPermission(String userId, Permission permission) throws SRException;

    /**
     * 为指定用户移除某一对象权限，该权限可指定移除一个资源或移除该权限的所有分配的资源
     * 
     * @param userId
     * @param permission
     * @throws SRException
     */
    public void removeObjectPermission(String userId, Permission permission) throws SRException;

    /**
     * 为指定用户移除某一对象权限，该权限可指定移除一个资源或移除该权限的所有分配的资源
     * 
     * @param userId
     * @param permission
     * @param resources
     * @throws SRException
     */
    public void removeObjectPermission(String userId, Permission permission, List<Resource> resources) throws SRException;

    /**
     * 获取用户拥有的指定组织机构的权限
     * 
     * @param userId
     * @param orgId
     * @return
     * @throws SRException
     */
    public List<Permission> getUserOrganizationPermissions(String userId, String orgId) throws SRException;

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
     * 为指定用户添加系统权限（集合）
     * 
     * @param userId
     * @param permissions
     * @throws SRException
     */
    public void addSystemPermissions(String userId, List<Permission> permissions) throws SRException;

    /**
     * 为指定用户针对指定组织机构添加权限
     * 
     * @param userId
     * @param orgId
     * @param permissions
     * @throws SRException
     */
    public void addOrgObjectPermissions(String userId, String orgId, List<Permission> permissions) throws SRException;

    /**
     * 移除用户所有的系统权限
     * 
     * @param userId
     * @throws SRException
     */
    public void removeSystemPermissions(String userId) throws SRException;

    /**
     * 为指定用户授予系统权限(集合),先删再添加
     * 
     * @param userId
     * @param permissions
     * @throws SRException
     */
    public void grantSystemPermissions(String userId, List<Permission> permissions) throws SRException;

    /**
     * 为指定用户删除组织机构权限
     * 
     * @param userId
     * @param orgId
     * @throws SRException
     */
    public void removeOrgObjectPermissions(String userId, String orgId) throws SRException;

    /**
     * 为指定用户授予组织机构权限，先删再添加；
     * 
     * @param userId
     * @param orgId
     * @param permissions
     * @throws SRException
     */
    public void grantOrgObjectPermissions(String userId, String orgId, List<Permission> permissions) throws SRException;

    /**
     * 判断当前用户是否拥有permissions中一个或者多个系统权限；
     * 
     * @param permissions
     * @return
     */
    public boolean hasAnySystemPermission(Permission... permissions) throws SRException;

    /**
     * 判断当前用户是否拥有permissions中所有的系统权限；
     * 
     * @param permissions
     * @return
     */
    public boolean hasAllSystemPermission(Permission... permissions) throws SRException;

    /**
     * 判断该用户是否有指定类型组织机构的指定权限（满足任意一个权限）
     * 
     * @param userId
     * @param resourceType
     * @param permissions
     * @return
     * @throws SRException
     */
    public boolean hasAnyObjectPermission(String userId, ResourceType resourceType, Permission... permissions) throws SRException;

    /**
     * 判断该用户是否有指定类型组织机构的指定权限（满足所有权限）
     * 
     * @param userId
     * @param resourceType
     * @param permissions
     * @return
     * @throws SRException
     */
    public boolean hasAllObjectPermission(String userId, ResourceType resourceType, Permission... permissions) throws SRException;

    /**
     * 判断该用户或者该用户所属于的角色是否有指定服务权限；
     * 
     * @param userId
     * @param resourceType
     * @param permissions
     * @return
     * @throws SRException
     */
    public boolean hasAnyRecursionPermission(String userId, ResourceType resourceType, Permission... permissions) throws SRException;

    /**
     * 删除该资源创建的所有权限；
     * 
     * @param userId
     * @param objectId
     * @param resourceType
     * @throws SRException
     */
    public void removeAllPermissionsOfObject(String userId, String objectId, ResourceType resourceType) throws SRException;

    /**
     * 用户添加Role
     * 
     * @param userId
     * @param roleIds
     * @throws SRException
     */
    public void addRoles(String userId, List<String> roleIds) throws SRException;

    /**
     * 用户删除Role
     * 
     * @param userId
     * @param roleIds
     * @throws SRException
     */
    public void deleteRoles(String userId, List<String> roleIds) throws SRException;
}
