/*
 * Principal and credentials passed to login; AuthManager's built-in path converts both with
 * toString.
 */
package com.fensalor.esb.security.auth;

public interface IAuthenticationToken {
    Object getPrincipal();

    Object getCredentials();
}
