package com.fensalor.esb.security.manager;

import com.fensalor.esb.base.communication.ImplClass;

/**
  * 对系统内的用户、角色、权限等信息进行管理
  */
@ImplClass(className="com.fensalor.esb.security.manager.impl.AuthDataManager")
public interface IAuthDataManager {

    /**
     * 向系统内添加一个新的用户.
     *
     * @param user 新添加的用户
     * @return 是否成功
     * @throws AuthDataAccessException	异常
     */
    boolean addUser(IUser user) throws AuthDataAccessException;

    /**
     * 修改系统内某个用户。
     *
     * @param user 将要修改的用户
     * @return 是否成功
     * @throws AuthDataAccessException	异常
     */
    boolean updateUser(IUser user) throws AuthDataAccessException;

    /**
     * 删除一个用户
     *
     * @param user		要删除的用户
     * @return true if the user exists and it has been successfully removed; false otherwise.
     * @throws AuthDataAccessException
     */
    boolean deleteUser(IUser user) throws AuthDataAccessException;

    /**
     * 根据用户ID查找某个用户
     *
     * @param userID 用户
     * @return 用户IUser，如果不存在则返回null
     * @throws AuthDataAccessException	异常
     */
    IUser getUser(String userID) throws AuthDataAccessException;

    /**
     * 获取系统所有用户列表。
     *
     * @return 所有用户
     * @throws AuthDataAccessException	异常
     */
    IUser[] getAllUsers() throws AuthDataAccessException;

    /**
     * 添加角色
     *
     * @param role 角色
     * @return 是否成功
     * @throws AuthDataAccessException	异常
     */
    boolean addRole(IRole role) throws AuthDataAccessException;

    /**
     * 更新一个角色
     * @param role 角色
     * @return 是否成功
     * @throws AuthDataAccessException 异常
     */
    boolean updateRole(IRole role) throws AuthDataAccessException;

    /**
     * 删除一个角色
     *
     * @param role 角色
     * @return  是否成功
     * @throws AuthDataAccessException 异常
     */
    boolean deleteRole(IRole role) throws AuthDataAccessException;

    /**
     * 根据角色ID查找某个角色
     *
     * @param roleID	角色ID
     * @return 查询的角色，不存在返回null
     * @throws AuthDataAccessException 异常
     */
    IRole getRole(String roleID) throws AuthDataAccessException;

    /**
     * 获取系统所有角色列表。
     *
     * @return 所有角色
     * @throws AuthDataAccessException	异常
     */
    IRole[] getAllRoles() throws AuthDataAccessException;

    /**
     * 创建授权分配点‘
     *
     * @param permission 授权
     * @return 是否创建成功
     * @throws AuthDataAccessException 异常
     */
    boolean addPermission(IPermission permission) throws AuthDataAccessException;

    /**
     * 更新权限
     *
     * @param permission	新的权限对象
     * @return true if the permission exists and it has been successfully updated; false otherwise.
     * @throws AuthDataAccessException 异常
     */
    boolean updatePermission(IPermission permission) throws AuthDataAccessException;

    /**
     * 删除
     *
     * @param permission 授权
     * @return 是否
     * @throws AuthDataAccessException 异常
     */
    boolean deletePermission(IPermission permission) throws AuthDataAccessException;

    /**
     * 根据服务分配点ID查找一个授权
     *
     * @param permissionID 服务分配点ID
     * @return  服务授权对象，不存在则返回null
     * @throws AuthDataAccessException	异常
     */
    IPermission getPermission(String permissionID) throws AuthDataAccessException;

    /**
     * 获取所有服务分配点列表
     *
     * @return 所有服务分配点
     * @throws AuthDataAccessException	异常
     */
    IPermission[] getAllPermissions() throws AuthDataAccessException;

}
