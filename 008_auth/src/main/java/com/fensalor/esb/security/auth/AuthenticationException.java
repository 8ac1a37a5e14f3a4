/*
 * An unchecked exception, so callers need not declare it; it keeps only a message and no cause.
 */
package com.fensalor.esb.security.auth;

/**
 * 认证失败异常（用户不存在、密码错误等），由 AuthManager 包装底层 Shiro 的认证异常抛出。
 */
public class AuthenticationException extends RuntimeException {

    private static final long serialVersionUID = -4390233454405916343L;

    public AuthenticationException(String msg) {
        super(msg);
    }
}
