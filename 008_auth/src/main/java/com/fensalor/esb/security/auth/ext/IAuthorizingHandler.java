/*
 * Pluggable authorization: AuthManager uses the first implementation ServiceLoader finds instead
 * of its Shiro checks.
 */
package com.fensalor.esb.security.auth.ext;

public interface IAuthorizingHandler {
    boolean isPermitted(Object principal, String permission);

    boolean isPermittedAll(Object principal, String[] permissions);

    boolean[] isPermitted(Object principal, String[] permissions);

    String[] getAllPermissions(Object principal);
}
