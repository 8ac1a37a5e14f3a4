/*
 * A serializable user record that implements IUser and holds a login id, a display name, a
 * password, contact details, creation and update times, the creator's id, a welcome-page flag,
 * roles and a status. Every accessor is a plain field read or write with no checks. The Date and
 * array fields hand back the same objects that were stored, so a caller that changes them changes
 * this user too.
 */
package com.fensalor.esb.security.manager.impl;

import com.fensalor.esb.security.manager.IRole;
import com.fensalor.esb.security.manager.IUser;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户
 */
public class User implements IUser, Serializable {

    /**
     * A fixed value stops Java serialization from deriving one from the class shape; changing it
     * makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = -2318846069520410163L;

    private String userID; // 用户id，即登录名

    private String userName; // 用户名称

    private String password; // 用户密码

    private String phone; // 电话号码

    private String email; // 邮箱地址

    private Date createTime; // 创建时间

    private Date updateTime; // 更新时间

    private String creatorUserID; // 创建该用户的用户id

    /**
     * Starts as false until it is set.
     */
    private boolean showWelcomePage; // 是否显示欢迎界面

    /**
     * The array is kept as given, with no copy, so null stays null.
     */
    private IRole[] roles; // 用户的角色

    private String status; // 用户状态，已删除的用户为DELETED

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreatorUserID() {
        return creatorUserID;
    }

    public void setCreatorUserID(String creatorUserID) {
        this.creatorUserID = creatorUserID;
    }

    public boolean isShowWelcomePage() {
        return showWelcomePage;
    }

    public void setShowWelcomePage(boolean showWelcomePage) {
        this.showWelcomePage = showWelcomePage;
    }

    /**
     * Returns the stored array itself, so changing an element changes this user's roles.
     */
    public IRole[] getRoles() {
        return roles;
    }

    /**
     * Keeps the caller's array, so later changes the caller makes to it show up here.
     */
    public void setRoles(IRole[] roles) {
        this.roles = roles;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
