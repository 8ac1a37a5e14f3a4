/*
 * Singleton that answers login and permission calls for principals, driven by the authorization
 * flag read once at construction. With the flag off, every permission query grants access, login
 * does nothing and isLoggined reports false. With it on, the first IUserLoginHandler and
 * IAuthorizingHandler found through ServiceLoader each take over their half, and any missing half
 * falls back to Apache Shiro configured from config/shiro.ini. Shiro logins are kept as Subjects
 * in a concurrent map keyed by principal, which the Shiro-path permission checks, isLoggined and
 * logout read. Failures in checks and login are rethrown as this module's own exceptions carrying
 * only the message.
 */
package com.fensalor.esb.security.auth.impl;

import com.fensalor.esb.security.auth.AuthenticationException;
import com.fensalor.esb.security.auth.AuthorizationException;
import com.fensalor.esb.security.auth.ESBAuthService;
import com.fensalor.esb.security.auth.IAuthManager;
import com.fensalor.esb.security.auth.IAuthenticationToken;
import com.fensalor.esb.security.auth.ext.IAuthorizingHandler;
import com.fensalor.esb.security.auth.ext.IUserLoginHandler;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.config.IniSecurityManagerFactory;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.Factory;

public class AuthManager implements IAuthManager {
    /**
     * Created eagerly when the class loads, and the constructor reads ESBAuthService, so that
     * service must be reachable through Config before AuthManager is first used.
     */
    private static final AuthManager instance = new AuthManager();

    /**
     * Filled only by the Shiro login path and emptied by logout; key matching follows the
     * principal's equals and hashCode, and ConcurrentHashMap rejects a null principal with
     * NullPointerException.
     */
    private Map<Object, Subject> principalToSubject;

    /**
     * Null when auth is off or ServiceLoader found no provider; null selects the Shiro path.
     */
    private IUserLoginHandler loginHandler;

    private IAuthorizingHandler authorHandler;

    /**
     * Fixed at construction, so a later setAuthEnable on ESBAuthService does not change it.
     */
    private boolean isAuthOpen; // 确认权限功能是否开启

    private AuthManager() {
        principalToSubject = new ConcurrentHashMap<Object, Subject>();

        String authEnable = ESBAuthService.getInstance().getAuthEnable();
        // For example, "TRUE" gives true, while null or "yes" gives false.
        isAuthOpen = Boolean.parseBoolean(authEnable);
        if (!isAuthOpen) { // 权限功能未开启
            // With auth off, both handlers stay null and no Shiro security manager is installed.
            return;
        }

        ServiceLoader<IUserLoginHandler> loginServiceLoader =
                ServiceLoader.load(IUserLoginHandler.class);
        Iterator<IUserLoginHandler> loginServiceIt = loginServiceLoader.iterator();
        // Only the first provider in ServiceLoader's lookup order is taken; any further ones are
        // ignored.
        if (loginServiceIt.hasNext()) {
            loginHandler = loginServiceIt.next();
        }

        ServiceLoader<IAuthorizingHandler> authorServiceLoader =
                ServiceLoader.load(IAuthorizingHandler.class);
        Iterator<IAuthorizingHandler> authorServiceIt = authorServiceLoader.iterator();
        if (authorServiceIt.hasNext()) {
            authorHandler = authorServiceIt.next();
        }

        // Shiro is configured here when either handler is not provided.
        if (loginHandler == null || authorHandler == null) { // 登录或鉴权使用shiro
            try {
                Factory<org.apache.shiro.mgt.SecurityManager> sf = new IniSecurityManagerFactory(
                        "config/shiro.ini");
                org.apache.shiro.mgt.SecurityManager sm = sf.getInstance();
                // Installs the manager process-wide; the no-argument Subject.Builder in login
                // depends on it.
                SecurityUtils.setSecurityManager(sm);
            } catch (Throwable e) {
                // Any Throwable, Errors included, becomes unchecked here, and because the
                // constructor runs from the static field it fails class initialization.
                throw new RuntimeException(
                        "Init security framework failed,the cause reason is " + e.getMessage());
            }
        }
    }

    public static AuthManager getInstance() {
        return instance;
    }

    @Override
    public boolean isPermitted(Object principal, String permission) {
        if (!isAuthOpen) { // 未开启权限功能,默认用户具有该权限
            return true;
        }
        try {
            if (authorHandler == null) { // 用户未实现自己的鉴权处理器
                // Only principals logged in through the Shiro path are in the map, so any other
                // principal is denied rather than rejected.
                Subject subject = principalToSubject.get(principal);
                if (subject == null) {
                    return false;
                }
                return subject.isPermitted(permission);
            } else {
                return authorHandler.isPermitted(principal, permission);
            }
        } catch (Throwable e) {
            // Wraps any Throwable from the map, Shiro or the handler, keeping only its message.
            throw new AuthorizationException(e.getMessage());
        }
    }

    @Override
    public boolean isPermittedAll(Object principal, String[] permissions) {
        if (!isAuthOpen) { // 未开启权限功能,默认用户具有该权限
            return true;
        }
        try {
            if (authorHandler == null) { // 用户未实现自己的鉴权处理器
                Subject subject = principalToSubject.get(principal);
                if (subject == null) {
                    return false;
                }
                return subject.isPermittedAll(permissions);
            } else {
                return authorHandler.isPermittedAll(principal, permissions);
            }
        } catch (Throwable e) {
            throw new AuthorizationException(e.getMessage());
        }
    }

    private boolean[] getAllFalseBooleanArray(int length) {
        // Gives a result as long as the request, all false.
        boolean[] allFalse = new boolean[length];
        Arrays.fill(allFalse, false);
        return allFalse;
    }

    @Override
    public boolean[] isPermitted(Object principal, String[] permissions) {
        if (!isAuthOpen) { // 未开启权限功能,默认用户具有该权限
            // With auth off, the result holds one true per requested permission; a null array
            // throws NullPointerException here, outside the try.
            boolean[] allTrue = new boolean[permissions.length];
            Arrays.fill(allTrue, true);
            return allTrue;
        }
        try {
            if (authorHandler == null) { // 用户未实现自己的鉴权处理器
                Subject subject = principalToSubject.get(principal);
                if (subject == null) {
                    // Keeps the answer the same length as the request even for an unknown
                    // principal, e.g. three permissions give {false, false, false}.
                    return getAllFalseBooleanArray(permissions.length);
                }
                return subject.isPermitted(permissions);
            } else {
                return authorHandler.isPermitted(principal, permissions);
            }
        } catch (Throwable e) {
            throw new AuthorizationException(e.getMessage());
        }
    }

    @Override
    public void login(IAuthenticationToken token) throws AuthenticationException {
        if (!isAuthOpen) { // 未开启权限功能
            return;
        }
        try {
            if (loginHandler == null) { // 用户未实现自己的登录处理器
                // A new subject is built for each login, independent of the current thread.
                // Caching it lets later checks find it by principal.
                Subject subject = new Subject.Builder().buildSubject();
                // The principal and credentials reach Shiro as strings; a null principal or
                // credential fails here and comes out as AuthenticationException.
                subject.login(new UsernamePasswordToken(token.getPrincipal().toString(),
                        token.getCredentials().toString()));
                // Stored only after a successful login, so a failed attempt leaves any earlier
                // subject for this principal in place, while a repeat login replaces it.
                principalToSubject.put(token.getPrincipal(), subject); // 缓存登录用户信息
            } else {
                loginHandler.login(token);
            }
        } catch (Throwable e) {
            // This also wraps Shiro's own authentication failures, such as wrong credentials,
            // keeping only their message.
            throw new AuthenticationException(e.getMessage());
        }
    }

    @Override
    public void logout(Object principal) {
        // Not gated by isAuthOpen; with auth off the handler is null and the map stays empty, so
        // this does nothing for a non-null principal.
        if (loginHandler == null) { // 用户未实现自己的登录处理器
            // Removing before logging out means checks stop finding the subject as soon as logout
            // begins.
            Subject subject = principalToSubject.remove(principal);
            if (subject != null) {
                subject.logout();
            }
        } else {
            loginHandler.logout(principal);
        }
    }

    @Override
    public boolean isLoggined(Object principal) {
        if (!isAuthOpen) { // 未开启权限功能
            // Reports false here, while the permission checks grant everything when auth is off.
            return false;
        }
        // Unlike the permission checks, this path is not wrapped, so map or handler exceptions
        // propagate unchanged.
        if (loginHandler == null) { // 用户未实现自己的登录处理器
            Subject subject = principalToSubject.get(principal);
            if (subject == null) {
                return false;
            }
            return subject.isAuthenticated();
        } else {
            return loginHandler.isLoggined(principal);
        }
    }

    @Override
    public String[] getAllPermissions(Object principal) {
        if (!isAuthOpen) {
            String[] allPer = new String[1];
            // The resolver in this package reads this as object "*" and action "*", ignoring the
            // third token.
            allPer[0] = "*:*:true"; // "全允许"权限字符串
            return allPer;
        }
        try {
            if (authorHandler == null) { // 用户未实现自己的鉴权处理器
                // Reads from JDBCRealm.INSTANCE by the principal's string form, without consulting
                // cached subjects, so no prior login is needed; a null principal throws and is
                // wrapped.
                return JDBCRealm.INSTANCE.getAllPermissions(principal.toString());
            } else {
                return authorHandler.getAllPermissions(principal);
            }
        } catch (Throwable e) {
            throw new AuthorizationException(e.getMessage());
        }
    }

}
