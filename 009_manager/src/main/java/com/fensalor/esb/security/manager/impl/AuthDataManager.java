/*
 * Stores and reads users in the TBL_SECURITY_USER table, and their role links in
 * TBL_SECURITY_USER_ROLE, through JDBC connections from DataSourceUtil.getSysConnection(). Each
 * public user method opens its own connection and closes it in a finally block. The writing
 * methods turn off auto-commit, check existence through the private getUser(conn, id), write, then
 * commit. On any exception they roll back and wrap the cause in AuthDataAccessException. Both
 * lookup paths share buildBaseUserInfo to turn a row into a User object.
 */
package com.fensalor.esb.security.manager.impl;

import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.security.manager.AuthDataAccessException;
import com.fensalor.esb.security.manager.IAuthDataManager;
import com.fensalor.esb.security.manager.IPermission;
import com.fensalor.esb.security.manager.IRole;
import com.fensalor.esb.security.manager.IUser;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于数据库的用户信息管理实现
 */
public class AuthDataManager implements IAuthDataManager {
    /**
     * Positional insert with no column list, so the ten bindings in addUser must follow the
     * table's column order: ID, name, password, phone, email, create time, update time, creator
     * ID, welcome-page flag, status.
     */
    private static final String SQL_ADD_USER = "INSERT INTO TBL_SECURITY_USER VALUES(?,?,?,?,?,?,?,?,?,?)";
    private static final String SQL_ADD_USER_ROLE = "INSERT INTO TBL_SECURITY_USER_ROLE VALUES(?,?)";
    /**
     * Leaves C_CREATE_TIME and C_CREATOR_USER_ID untouched, so those keep the values written at
     * insert time.
     */
    private static final String SQL_UPDATE_USER = "UPDATE TBL_SECURITY_USER SET C_USER_NAME=?,C_PASSWORD=?,C_PHONE=?,C_EMAIL=?,C_UPDATE_TIME=?,C_SHOW_WELCOME_PAGE=?,C_STATUS=? WHERE PK_USER_ID=?";
    private static final String SQL_DELETE_USER_ROLES = "DELETE FROM TBL_SECURITY_USER_ROLE WHERE PFK_USER_ID = ?";
    /**
     * Soft delete: the row stays with status 'DELETED', and its TBL_SECURITY_USER_ROLE rows are
     * not removed.
     */
    private static final String SQL_DELETE_USER = "UPDATE TBL_SECURITY_USER SET C_STATUS = 'DELETED' WHERE PK_USER_ID = ?";
    private static final String SQL_GET_USER = "SELECT * FROM TBL_SECURITY_USER WHERE PK_USER_ID=?";
    /**
     * Has no status filter, so soft-deleted users are returned as well.
     */
    private static final String SQL_GET_ALL_USER = "SELECT * FROM TBL_SECURITY_USER";

    private static IAuthDataManager INSTANCE;
    /**
     * Lazily creates one shared instance; synchronized so two first callers cannot each create
     * one.
     */
    public static synchronized IAuthDataManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AuthDataManager();
        }
        return INSTANCE;
    }

    /**
     * 如果用户已经存在，则返回false，不做任何改变
     */
    public boolean addUser(IUser user) throws AuthDataAccessException {
        Connection conn = null;
        try {
            conn = DataSourceUtil.getSysConnection();
            // Auto-commit is off so the user row and its role rows become visible together at
            // commit, or not at all after rollback.
            conn.setAutoCommit(false);

            // 判断用户是否存在
            User existUser = getUser(conn, user.getUserID());
            // The lookup ignores status, so an ID whose row is marked 'DELETED' still counts as
            // existing and cannot be added again. Returning here skips the commit, and the finally
            // block still closes the connection.
            if (existUser != null) {
                return false;
            }

            // 将新用户信息插入到数据库
            PreparedStatement insertUserStmnt = conn.prepareStatement(SQL_ADD_USER);
            int index = 1;
            insertUserStmnt.setString(index++, user.getUserID());
            insertUserStmnt.setString(index++, user.getUserName());
            insertUserStmnt.setString(index++, user.getPassword());
            insertUserStmnt.setString(index++, user.getPhone());
            insertUserStmnt.setString(index++, user.getEmail());
            // 在用户添加时，createTime/updateTime不可能为空
            insertUserStmnt.setDate(index++, new java.sql.Date(user.getCreateTime().getTime()));
            insertUserStmnt.setDate(index++, new java.sql.Date(user.getUpdateTime().getTime()));
            insertUserStmnt.setString(index++, user.getCreatorUserID());
            insertUserStmnt.setBoolean(index++, user.isShowWelcomePage());
            insertUserStmnt.setString(index++, user.getStatus());
            insertUserStmnt.execute();

            // 将新用户的角色信息插入到数据库
            insertUserRoles(conn, user);
            // Commit only after the role rows are written; a failure in insertUserRoles lands in
            // the catch and undoes the user insert too.
            conn.commit();
        } catch (Exception e) {
            if (null != conn) {
                try {
                    // A rollback failure is swallowed so that the exception thrown is the one that
                    // caused the failure.
                    conn.rollback();
                } catch (SQLException e1) {
                    // Ignore SQLException.
                }
            }
            throw new AuthDataAccessException("Error occurred while add user.", e);
        } finally {
            if (conn != null) {
                // Closing happens on every path, including the early return of false above.
                try { conn.close(); } catch(Exception ex) {}
            }
        }

        // Reached only after a successful commit.
        return true;
    }

    public boolean updateUser(IUser user) throws AuthDataAccessException {
        Connection conn = null;
        try {
            conn = DataSourceUtil.getSysConnection();
            conn.setAutoCommit(false);

            // 判断用户是否存在
            User existUser = getUser(conn, user.getUserID());
            if (existUser == null) {
                return false;
            }

            // 将新用户信息更新到数据库
            PreparedStatement updateUserStmnt = conn.prepareStatement(SQL_UPDATE_USER);
            int index = 1;
            updateUserStmnt.setString(index++, user.getUserName());
            updateUserStmnt.setString(index++, user.getPassword());
            updateUserStmnt.setString(index++, user.getPhone());
            updateUserStmnt.setString(index++, user.getEmail());
            updateUserStmnt.setDate(index++, new Date(user.getUpdateTime().getTime()));
            updateUserStmnt.setBoolean(index++, user.isShowWelcomePage());
            updateUserStmnt.setString(index++, user.getStatus());
            // The user ID is bound last because it fills the WHERE clause after the seven SET
            // values.
            updateUserStmnt.setString(index++, user.getUserID());
            updateUserStmnt.execute();

            // 删除老的用户角色信息
            PreparedStatement deleteUserRolesStmt = conn.prepareStatement(SQL_DELETE_USER_ROLES);
            deleteUserRolesStmt.setString(1, user.getUserID());
            // All existing role links are deleted and then rebuilt from user.getRoles(), so the
            // stored roles become exactly the passed array; an empty array leaves the user with
            // none. Both steps share the transaction, so a failed insert restores the old links.
            deleteUserRolesStmt.execute();

            // 将新用户的角色信息插入到数据库
            insertUserRoles(conn, user);
            conn.commit();
        } catch (Exception e) {
            if (conn != null) {
                try { conn.rollback(); } catch(SQLException e1) {}
            }
            throw new AuthDataAccessException("Error occurred while update user:" + user.getUserID(), e);
        } finally {
            if (conn != null) {
                try { conn.close(); } catch(Exception ex) {}
            }
        }
        return true;
    }

    public boolean deleteUser(IUser user) throws AuthDataAccessException {
        Connection conn = null;
        try {
            conn = DataSourceUtil.getSysConnection();
            conn.setAutoCommit(false);

            // 判断用户是否存在
            User existUser = getUser(conn, user.getUserID());
            // Status is not checked, so deleting an already deleted user finds the row, rewrites
            // the same status and returns true.
            if (existUser == null) {
                return false;
            }

            // 将用户状态置为已删除，并不从数据库中删除
            PreparedStatement deleteUserStmnt = conn.prepareStatement(SQL_DELETE_USER);
            deleteUserStmnt.setString(1, user.getUserID());
            deleteUserStmnt.execute();
            conn.commit();
        } catch (Exception e) {
            if (conn != null) {
                try { conn.rollback(); } catch(SQLException e1) {}
            }
            throw new AuthDataAccessException("Error occurred while delete user:" + user.getUserID(), e);
        } finally {
            if (conn != null) {
                try { conn.close(); } catch(Exception ex) {}
            }
        }
        return true;
    }

    public IUser getUser(String userID) throws AuthDataAccessException {
        Connection conn = null;
        try {
            conn = DataSourceUtil.getSysConnection();
            // No transaction setup here since it only reads; returns null when no row matches.
            User user = getUser(conn, userID);
            return user;
        } catch (Exception e) {
            throw new AuthDataAccessException("Error occurred while get user:" + userID, e);
        } finally {
            if (conn != null) {
                try { conn.close(); } catch(Exception ex) {}
            }
        }
    }

    public IUser[] getAllUsers() throws AuthDataAccessException {
        Connection conn = null;
        try {
            conn = DataSourceUtil.getSysConnection();
            PreparedStatement getAllUserStmt = conn.prepareStatement(SQL_GET_ALL_USER);
            ResultSet rs = getAllUserStmt.executeQuery();
            List<IUser> users = new ArrayList<IUser>();
            // Each row goes through buildBaseUserInfo, so roles are not loaded; an empty table
            // yields an empty array, not null.
            while (rs.next()) {
                User user = buildBaseUserInfo(rs);
                users.add(user);
            }
            return users.toArray(new IUser[0]);
        } catch (Exception e) {
            throw new AuthDataAccessException("Error occurred while query all user", e);
        } finally {
            if (conn != null) {
                try { conn.close(); } catch(Exception ex) {}
            }
        }
    }

    public boolean addRole(IRole role) throws AuthDataAccessException {
        return false;
    }

    public boolean updateRole(IRole role) throws AuthDataAccessException {
        return false;
    }

    public boolean deleteRole(IRole role) throws AuthDataAccessException {
        return false;
    }

    public IRole getRole(String roleID) throws AuthDataAccessException {
        return null;
    }

    public IRole[] getAllRoles() throws AuthDataAccessException {
        return null;
    }

    public boolean addPermission(IPermission permission) throws AuthDataAccessException {
        return false;
    }

    public boolean updatePermission(IPermission permission) throws AuthDataAccessException {
        return false;
    }

    public boolean deletePermission(IPermission permission) throws AuthDataAccessException {
        return false;
    }

    public IPermission getPermission(String permissionID) throws AuthDataAccessException {
        return null;
    }

    public IPermission[] getAllPermissions() throws AuthDataAccessException {
        return null;
    }

    private User getUser(Connection conn, String userID) throws SQLException {
        User user = null;
        // 判断用户是否存在
        PreparedStatement getUserStmnt = conn.prepareStatement(SQL_GET_USER);
        getUserStmnt.setString(1, userID);
        ResultSet rs = getUserStmnt.executeQuery();
        // Only the first matching row is read, and null is returned when there is none.
        if (rs.next()) {
            user = buildBaseUserInfo(rs);
        }
        return user;
    }

    private void insertUserRoles(Connection conn, IUser user) throws SQLException {
        // One prepared statement is reused, with both parameters rebound before each execute,
        // giving one link row per role; the same role ID listed twice is inserted twice.
        PreparedStatement insertUserRoleStmt = conn.prepareStatement(SQL_ADD_USER_ROLE);
        IRole[] roles = user.getRoles();
        for (int i = 0; i < roles.length; i++) {
            insertUserRoleStmt.setString(1, user.getUserID());
            insertUserRoleStmt.setString(2, roles[i].getRoleID());
            insertUserRoleStmt.execute();
        }
    }

    /**
     * 根据结果集生成基本的用户对象
     */
    private User buildBaseUserInfo(ResultSet rs) throws SQLException {
        User user = new User();
        // Roles are never set here, so users built by this method carry no role data from
        // TBL_SECURITY_USER_ROLE.
        user.setUserID(rs.getString("PK_USER_ID"));
        user.setUserName(rs.getString("C_USER_NAME"));
        user.setPassword(rs.getString("C_PASSWORD"));
        user.setPhone(rs.getString("C_PHONE"));
        user.setEmail(rs.getString("C_EMAIL"));
        Date createTime = rs.getDate("C_CREATE_TIME");
        // A NULL date column leaves the field unset instead of failing; non-null values are copied
        // into java.util.Date from their millisecond value.
        if (createTime != null) {
            user.setCreateTime(new java.util.Date(createTime.getTime()));
        }
        Date updateTime = rs.getDate("C_UPDATE_TIME");
        if (updateTime != null) {
            user.setUpdateTime(new java.util.Date(updateTime.getTime()));
        }
        user.setCreatorUserID(rs.getString("C_CREATOR_USER_ID"));
        // JDBC getBoolean returns false for SQL NULL, so a missing flag reads as not showing the
        // welcome page.
        user.setShowWelcomePage(rs.getBoolean("C_SHOW_WELCOME_PAGE"));
        user.setStatus(rs.getString("C_STATUS"));
        return user;
    }
}
