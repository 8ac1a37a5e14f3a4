/*
 * An unchecked exception that keeps only a message, so any underlying cause is not carried along.
 */
package com.fensalor.esb.security.auth;

/**
 * 鉴权过程出错时抛出的异常，由 AuthManager 包装底层异常抛出。
 */
public class AuthorizationException extends RuntimeException {

    private static final long serialVersionUID = 6409578424531727447L;

    public AuthorizationException(String msg) {
        super(msg);
    }
}
