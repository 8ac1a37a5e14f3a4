/*
 * Pluggable login, logout and login-state check: when ServiceLoader finds an implementation,
 * AuthManager calls it instead of using Shiro subjects.
 */
package com.fensalor.esb.security.auth.ext;

import com.fensalor.esb.security.auth.AuthenticationException;
import com.fensalor.esb.security.auth.IAuthenticationToken;

public interface IUserLoginHandler {

   void login(IAuthenticationToken token) throws AuthenticationException;

   void logout(Object principal);

   boolean isLoggined(Object principal);
}
