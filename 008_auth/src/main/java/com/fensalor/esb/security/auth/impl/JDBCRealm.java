/*
 * Answers Shiro's login and permission lookups with fresh JDBC queries each time. Authentication
 * returns the stored password for Shiro to compare; authorization turns each grant row into a
 * SimplePermission. isPermitted then lets any matching forbidden entry override matching grants.
 * getAllPermissions runs the same grants query but returns flat strings, and it throws SQL and
 * naming errors unwrapped.
 */
package com.fensalor.esb.security.auth.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * 基于ESB系统数据库（数据源 JNDI/esb_db）的Shiro Realm。
 * <p>
 * 用户名即用户ID（TBL_SECURITY_USER.PK_USER_ID），已删除（C_STATUS为DELETED）的用户不能登录，
 * 密码与库中 C_PASSWORD 原样比较。用户的权限为其各角色的权限分配项
 * （TBL_SECURITY_ROLE_PERMISSION），权限客体为 TBL_SECURITY_PERMISSION.C_RES_ID，操作方式为 C_ACTION；
 * 禁止项（C_POSITIVE为false）优先于授权项。
 * </p>
 * shiro.ini 中配置的实例与 INSTANCE 都直接从数据库读取，彼此没有状态差异。
 */
public class JDBCRealm extends AuthorizingRealm {

    /**
     * Shared instance; it holds no state of its own, since every call reads the database again.
     */
    public static final JDBCRealm INSTANCE = new JDBCRealm();

    private static final String SYS_DS_JNDI_NAME = "JNDI/esb_db"; // 系统数据源

    private static final String STATUS_DELETED = "DELETED"; // 已删除用户的状态

    /**
     * The explicit IS NULL is needed because in SQL, C_STATUS <> ? is unknown for a NULL status,
     * and such a user would otherwise be filtered out.
     */
    private static final String SQL_GET_PASSWORD = "SELECT C_PASSWORD FROM TBL_SECURITY_USER WHERE PK_USER_ID=? AND (C_STATUS IS NULL OR C_STATUS <> ?)";

    /**
     * Joins user to roles to role grants to permissions. A user with no role gets no rows, and a
     * permission reached through two roles appears twice.
     */
    private static final String SQL_GET_USER_GRANTS = "SELECT P.C_RES_ID, P.C_ACTION, RP.C_POSITIVE"
            + " FROM TBL_SECURITY_USER_ROLE UR, TBL_SECURITY_ROLE_PERMISSION RP, TBL_SECURITY_PERMISSION P"
            + " WHERE UR.PFK_USER_ID=? AND RP.PFK_ROLE_ID=UR.PFK_ROLE_ID AND P.PK_PERMISSION_ID=RP.PFK_PERMISSION_ID";

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token)
            throws AuthenticationException {
        // The principal must be a String, otherwise the cast throws ClassCastException before any
        // query runs.
        String userID = (String) token.getPrincipal();
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            stmt = conn.prepareStatement(SQL_GET_PASSWORD);
            stmt.setString(1, userID);
            stmt.setString(2, STATUS_DELETED);
            ResultSet rs = stmt.executeQuery();
            // Unknown users and deleted users both land here. UnknownAccountException is a Shiro
            // AuthenticationException, and since only SQL and naming errors are caught, it passes
            // out unchanged.
            if (!rs.next()) {
                throw new UnknownAccountException("No account found for user:" + userID);
            }
            return new SimpleAuthenticationInfo(userID, rs.getString("C_PASSWORD"), getName());
        } catch (SQLException e) {
            throw new AuthenticationException("Error occurred while get user:" + userID, e);
        } catch (NamingException e) {
            throw new AuthenticationException("Error occurred while get user:" + userID, e);
        } finally {
            // The statement is closed before the connection; under JDBC, closing the statement
            // also closes its result set.
            close(stmt);
            close(conn);
        }
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        String userID = principals.getPrimaryPrincipal().toString();
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            stmt = conn.prepareStatement(SQL_GET_USER_GRANTS);
            stmt.setString(1, userID);
            ResultSet rs = stmt.executeQuery();
            SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
            while (rs.next()) {
                // Each row adds one object permission, so rows repeated through several roles give
                // repeated entries.
                info.addObjectPermission(new SimplePermission(rs.getString("C_RES_ID"),
                        rs.getString("C_ACTION"), rs.getBoolean("C_POSITIVE")));
            }
            return info;
        } catch (SQLException e) {
            throw new AuthorizationException("Error occurred while get permissions for user:" + userID, e);
        } catch (NamingException e) {
            throw new AuthorizationException("Error occurred while get permissions for user:" + userID, e);
        } finally {
            close(stmt);
            close(conn);
        }
    }

    /**
     * 有一项禁止权限包含被检查的权限即拒绝，否则有一项授权权限包含它即允许。
     */
    @Override
    protected boolean isPermitted(Permission permission, AuthorizationInfo info) {
        // AuthorizingRealm's getPermissions gathers both the object and the string permissions
        // held in info.
        Collection<Permission> perms = getPermissions(info);
        boolean permitted = false;
        for (Permission perm : perms) {
            // The loop does not stop at a grant, so a later forbidden entry can still deny.
            // Example: a grant on /node1/messageflow and a forbid on /node1/messageflow/secret
            // that both imply a checked permission give false, whatever their order.
            if (perm.implies(permission)) {
                if (perm instanceof SimplePermission && !((SimplePermission) perm).isPositive()) {
                    return false; // 禁止优先
                }
                permitted = true;
            }
        }
        // False when no permission implies the checked one, including when the user holds none at
        // all.
        return permitted;
    }

    /**
     * 返回用户的全部权限，每项形如 "权限客体:操作方式:是否授权"，例如 "/node1/messageflow/a:start:true"。
     */
    public String[] getAllPermissions(String principal) throws SQLException, NamingException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = getConnection();
            stmt = conn.prepareStatement(SQL_GET_USER_GRANTS);
            stmt.setString(1, principal);
            ResultSet rs = stmt.executeQuery();
            List<String> permissions = new ArrayList<String>();
            while (rs.next()) {
                permissions.add(rs.getString("C_RES_ID") + ":" + rs.getString("C_ACTION") + ":"
                        + rs.getBoolean("C_POSITIVE"));
            }
            // A user with no grants gets an empty array, not null.
            return permissions.toArray(new String[0]);
        } finally {
            close(stmt);
            close(conn);
        }
    }

    private Connection getConnection() throws NamingException, SQLException {
        // A new InitialContext and lookup on every call, so the data source must stay bound under
        // that name for as long as the realm is in use.
        DataSource ds = (DataSource) new InitialContext().lookup(SYS_DS_JNDI_NAME);
        return ds.getConnection();
    }

    private void close(AutoCloseable resource) {
        if (resource != null) {
            // Close failures are ignored so they cannot replace the result being returned or the
            // exception already on its way out.
            try { resource.close(); } catch (Exception ex) {}
        }
    }
}
