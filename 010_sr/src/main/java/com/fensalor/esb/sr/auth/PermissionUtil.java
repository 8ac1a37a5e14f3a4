/*
 * Static helpers that check, grant and revoke permissions for whichever user is logged in. Each
 * call reads the user id from UserLoginManager and passes it to a single shared PermissionManager.
 * The "any" checks stop at the first permission granted and the "all" checks stop at the first one
 * missing, so with no permissions given "any" returns false and "all" returns true. The user id
 * "sr_super_inner_user" passes every single system or object check without asking the manager.
 * Grant and revoke methods wrap one resource in a one-element list to fit the manager's list-based
 * calls.
 */
package com.fensalor.esb.sr.auth;

import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.PermissionManager;
import com.fensalor.esb.base.sr.model.auth.Permission;
import com.fensalor.esb.base.sr.model.auth.Resource;
import com.fensalor.esb.base.sr.model.auth.ResourceType;
import com.fensalor.esb.sr.auth.org.OrganizationManagerImpl;
import com.fensalor.esb.sr.auth.user.UserLoginManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Fetched once when the class is initialised and then used by every static method.
     */
    private static PermissionManager permissionManager = PermissionManagerImpl.getInstance();

    public static List<Resource> getAuthorizedResources(Permission permission) throws SRException {
        String userId = UserLoginManager.getCurrentUserStatus().getUserId();
        return permissionManager.getAuthorizedResources(userId, permission);
    }

    public static List<Resource> getAuthorizedResourcesByType(Permission permission, ResourceType resourceType) throws SRException {
        String userId = UserLoginManager.getCurrentUserStatus().getUserId();
        return permissionManager.getAuthorizedResourcesByType(userId, permission, resourceType);
    }

    public static boolean hasObjectPermissions(Permission permission, Resource resource) throws SRException {
        String userId = UserLoginManager.getCurrentUserStatus().getUserId();
        // This bypass also covers hasAnyObjectPermission and hasAllObjectPermission, since both go
        // through this method.
        if (userId.equals("sr_super_inner_user")) {
            //超级管理员接口可以访问所有数据，所以对象级别权限直接返回true
            return true;
        }
        return permissionManager.hasObjectPermission(userId, permission, resource);
    }

    public static boolean hasSystemPermission(Permission permission) throws SRException {
        String userId = UserLoginManager.getCurrentUserStatus().getUserId();
        if (userId.equals("sr_super_inner_user")) {
            //超级管理员接口可以访问所有数据，所以系统权限直接返回true
            return true;
        }
        return permissionManager.hasSystemPermission(userId, permission);
    }

    /**
     * 用户只要有其中任意一种系统权限就可以通过验证
     */
    public static boolean hasAnySystemPermission(Permission... permissions) throws SRException {
        // For example, (ADMINISTRATOR, REGISTER_AGENT) stops after ADMINISTRATOR if it is granted,
        // so REGISTER_AGENT is never queried.
        for (Permission permission : permissions) {
            if (hasSystemPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用户只要有所有的系统权限才会通过验证
     */
    public static boolean hasAllSystemPermission(Permission... permissions) throws SRException {
        // Checks run in argument order, and the first missing permission ends the loop.
        for (Permission permission : permissions) {
            if (!hasSystemPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 1、易用性设计:这个方法接受permission列表，用户有其中任意一种权限就是有权限。
     */
    public static boolean hasAnyObjectPermission(String resourceId,
                                                 ResourceType resourceType,
                                                 Permission... permissions) throws SRException {
        // One Resource is built and reused for each permission checked.
        Resource resource = new Resource(resourceId, resourceType);
        for (Permission permission : permissions) {
            if (hasObjectPermissions(permission, resource)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 组织的递归权限验证
     */
    public static boolean hasAnyRecursionPermission(String resourceId,
                                                    ResourceType resourceType,
                                                    Permission... permissions) throws SRException {
        // Only ORGANIZATION is delegated. Every other type returns false whatever the user holds,
        // and the super-user bypass does not apply on either path.
        if (resourceType == ResourceType.ORGANIZATION) {
            return OrganizationManagerImpl.recursionCheckPermission(resourceId, permissions);
        } else {
            // 目前只实现了组织的递归权限验证
            return false;
        }
    }

    /**
     * 用户要有所有的权限才会通过验证
     */
    public static boolean hasAllObjectPermission(String resourceId, ResourceType resourceType, Permission... permissions) throws SRException {
        Resource resource = new Resource(resourceId, resourceType);
        // With an empty permission list the loop never runs and the method returns true.
        for (Permission permission : permissions) {
            if (!hasObjectPermissions(permission, resource)) {
                return false;
            }
        }
        return true;
    }

    public static void addSystemPermission(Permission permission) throws SRException {
        String userId = UserLoginManager.getCurrentUserStatus().getUserId();
        // The permission is granted to the current user, not to any other user.
        permissionManager.addSystemPermission(userId, permission);
    }

    public static void addObjectPermission(Permission permission, String resourceId, ResourceType resourceType) throws SRException {
        String userId = UserLoginManager.getCurrentUserStatus().getUserId();
        // A single resource is wrapped in a list because the manager takes resources as a list.
        List<Resource> resources = new ArrayList<Resource>();
        Resource resource = new Resource(resourceId, resourceType);
        resources.add(resource);
        permissionManager.addObjectPermission(userId, permission, resources);
    }

    public static void removeSystemPermission(Permission permission) throws SRException {
        String userId = UserLoginManager.getCurrentUserStatus().getUserId();
        permissionManager.removeSystemPermission(userId, permission);
    }

    public static void removeObjectPermission(Permission permission) throws SRException {
        String userId = UserLoginManager.getCurrentUserStatus().getUserId();
        // Unlike the three-argument overload, this passes no resource, so its scope depends
        // entirely on the manager.
        permissionManager.removeObjectPermission(userId, permission);
    }

    public static void removeObjectPermission(
            Permission permission, String resourceId, ResourceType resourceType) throws SRException {
        // removeAgent uses this overload; it affects only the current user's grant on that one
        // resource.
        String userId = UserLoginManager.getCurrentUserStatus().getUserId();
        List<Resource> resources = new ArrayList<Resource>();
        Resource resource = new Resource(resourceId, resourceType);
        resources.add(resource);
        permissionManager.removeObjectPermission(userId, permission, resources);
    }

    public static void removeAllPermissionsOfObject(String resourceId, ResourceType resourceType) throws SRException {
        String userId = UserLoginManager.getCurrentUserStatus().getUserId();
        // The current user id is passed along with the resource, leaving it to the manager how
        // that id limits the removal.
        permissionManager.removeAllPermissionsOfObject(userId, resourceId, resourceType);
    }
}
