/*
 * Contract that joins login, logout and login-state checks with permission queries for a
 * principal; the boolean[] overload answers each requested permission separately.
 */
package com.fensalor.esb.security.auth;

public interface IAuthManager {

    boolean isPermitted(Object principal, String permission);

    boolean isPermittedAll(Object principal, String[] permissions);

    boolean[] isPermitted(Object principal, String[] permissions);

    void login(IAuthenticationToken token) throws AuthenticationException;

    void logout(Object principal);

    boolean isLoggined(Object principal);

    String[] getAllPermissions(Object principal);

}
