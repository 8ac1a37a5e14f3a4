package com.fensalor.esb.security.manager;

/**
 * <p/>
 * <p>认证数据访问异常，主要是对各种底层异常的封装</p>
 *
 */
public class AuthDataAccessException extends Exception {

    private static final long serialVersionUID = 1643644703782465530L;

    /**
     * 构造方法。
     *
     */
    public AuthDataAccessException() {
    }

   /**
     * 构造方法。
     *
     * @param msg 异常消息
     */
    public AuthDataAccessException(String msg) {
        super(msg);
    }

   /**
     * 构造方法。
     *
     * @param throwable 底层异常
     */
    public AuthDataAccessException(Throwable throwable) {
        super(throwable);
    }

   /**
     * 构造方法。
     *
     * @param msg 异常消息
     * @param throwable 底层异常
     */
    public AuthDataAccessException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

}
