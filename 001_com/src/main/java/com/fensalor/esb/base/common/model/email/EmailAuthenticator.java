/*
 * JavaMail Authenticator that answers each credential request with the user name and password it
 * was constructed with.
 */
package com.fensalor.esb.base.common.model.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 邮件具备用户名和密码认证的类。
 *
 */
public class EmailAuthenticator extends Authenticator {
    private String strUser;
    private String strPwd;

    public EmailAuthenticator(String user, String password) {
        this.strUser = user;
        this.strPwd = password;
    }

    /**
     * Builds a new PasswordAuthentication on each call, holding the same stored pair every time.
     */
    public PasswordAuthentication getPasswordAuthentication()
    {
        return new PasswordAuthentication(strUser, strPwd);
    }
}
