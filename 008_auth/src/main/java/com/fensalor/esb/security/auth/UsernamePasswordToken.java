/*
 * Keeps both strings exactly as given, with no checks or copying; a null username or password is
 * stored and returned as it is.
 */
package com.fensalor.esb.security.auth;

/**
 * 用户名/密码形式的认证令牌，用户名为主体，密码为凭证。
 */
public class UsernamePasswordToken implements IAuthenticationToken {

    private String username; // 用户名

    private String password; // 密码

    public UsernamePasswordToken(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public Object getPrincipal() {
        return username;
    }

    @Override
    public Object getCredentials() {
        return password;
    }
}
