/*
 * Holds the user name and password taken from an HTTP Basic header, filled through either
 * constructor or the setters; both stay null until given.
 */
package com.fensalor.esb.base.httpbasic.model;

/**
 * http basic认证中提取到的用户名和密码, passed to HTTPBasicAuthHandler.verifyUserInfo.
 */
public class UserInfo {

    private String userName;

    private String password;

    /**
     * Leaves both fields null so they can be filled through the setters.
     */
    public UserInfo() {
    }

    public UserInfo(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
