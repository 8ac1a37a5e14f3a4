/*
 * Manages user accounts stored through UserSQLHelper: create, update, delete, lookup and password
 * checks. Passwords are kept as salted MD5 digests, and identify compares a digest supplied by the
 * caller with the stored one. identify, create, delete, update, exist, getUsers and getAllUser are
 * synchronized on the instance, so check-then-write sequences such as exist followed by insert do
 * not interleave within one instance. SQL errors are wrapped in ESBException, while a statement
 * affecting zero rows is logged and reported as false.
 */
package com.fensalor.esb.config.usermanager;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.usermanager.IUserManager;
import com.fensalor.esb.base.usermanager.model.UserInfo;
import com.fensalor.esb.base.util.codec.binary.HexUtil;
import com.fensalor.esb.base.util.codec.digest.MD5Util;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户管理类
 * 
 */
public class UserManager implements IUserManager {
    /** 日志输出对象 */
    private static final Logger logger = Logger.getLogger(UserManager.class.getName());

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean identify(String userName, String password) throws ESBException {
        // An empty name is an error, though it is only logged at debug level.
        if (StringUtil.isNullOrEmpty(userName)) {
            String error = "UserName should NOT be NULL.";
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.error(error);
            }
            throw new ESBException(ExceptionCode.CONF_USER_MANAGER, error);
        }

        // Outside users are looked up first; the regular user table is queried only when no
        // outside user has that name.
        UserInfo info = UserSQLHelper.getOutSideUserInfoByUserName(userName);
        if(info == null){
            info = UserSQLHelper.getUserInfoByUserName(userName);
        }

        if (info == null) {
            logger.warning("校验失败：用户不存在(" + userName + ")");
            return false;
        }


        String pwdInDB = info.getPassword();

        // The password argument must already be a digest, as the login manager passes, and both
        // hex strings are decoded to bytes before being compared by content.
        return Arrays.equals(HexUtil.hexStrToByteArr(password), HexUtil.hexStrToByteArr(pwdInDB));
    }

    /**
     * {@inheritDoc}
     */
	public synchronized boolean create(UserInfo info) throws ESBException {
        verifyUserInfo(info);
        // Uniqueness is checked with exist, which looks only at the regular user table.
        if (exist(info.getUserName())) {
            logger.error("创建用户失败，用户名已存在：" + info.getUserName());
            throw new ESBException(ExceptionCode.CONF_USER_MANAGER, "创建用户失败，用户名已存在：" + info.getUserName());
        }

        String pwdMD5 = MD5Util.md5CryptSalt(info.getPassword());
        // Order must match the insert statement's placeholders: id, name, digest, contact, phone,
        // email, created time, updated time, parent, then the welcome page flag, which new users
        // get as "true".
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(info.getId());
        parameters.add(info.getUserName());
        parameters.add(pwdMD5);
        parameters.add(info.getLinkMan());
        parameters.add(info.getPhone());
        parameters.add(info.getEmail());
        //创建时间和更新时间
        String currentTime = UserSQLHelper.getCurrentSystemTime(UserSQLHelper.SYSTEM_TIME_FORMAT);
        // One formatted time string feeds both the created and updated columns, so they start
        // equal.
        parameters.add(Timestamp.valueOf(currentTime));
        parameters.add(Timestamp.valueOf(currentTime));
        parameters.add(info.getParent());

        //是否显示欢迎页
        parameters.add("true");

        try {
            int count = UserSQLHelper.executeUpdateSQL(UserSQLHelper.INSERT_USER_MANAGER_SQL,
                    parameters.toArray(new Object[0]));
            // Zero affected rows skips the return and falls through to the error log and false.
            if (count > 0) {
                logger.info("创建用户成功：" + info.getUserName());
                return true;
            }
        } catch (SQLException e) {
            // The SQL error is logged only at debug level but is always rethrown.
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.error("创建用户失败", e);
            }
            throw new ESBException(ExceptionCode.CONF_USER_MANAGER, e);
        }
        logger.error("创建用户失败：" + info.getUserName());
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized boolean delete(String id) throws ESBException {
        if (StringUtil.isNullOrEmpty(id)) {
            String error = "ID should NOT be NULL.";
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.error(error);
            }
            throw new ESBException(ExceptionCode.CONF_USER_MANAGER, error);
        }

        // Unlike update, deleting an unknown id returns false instead of throwing.
        UserInfo oldInfo = UserSQLHelper.getUserInfoById(id);
        if (oldInfo == null) {
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.warning("删除用户失败，用户不存在！");
            }
            return false;
        }

        Object[] parameters = new Object[1];
        //用户ID做检索关键字
        parameters[0] = id;
        try {
            int count = UserSQLHelper.executeUpdateSQL(UserSQLHelper.DELETE_USER_MANAGER_SQL,
                    parameters);
            if (count > 0) {
                logger.info("删除用户成功：" + oldInfo.getUserName());
                return true;
            }
        } catch (SQLException e) {
        	if (logger.isLoggable(Level2.DEBUG)) {
        		logger.error("删除用户失败：" + oldInfo.getUserName(), e);
            }
            throw new ESBException(ExceptionCode.CONF_USER_MANAGER, e);
        }
        logger.error("删除用户失败：" + oldInfo.getUserName());
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized boolean update(UserInfo info)
            throws ESBException {
        // An update needs an existing id; a missing user throws rather than returning false.
        verifyUserInfo(info);
        UserInfo oldInfo = UserSQLHelper.getUserInfoById(info.getId());
        if (oldInfo == null) {
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.error("被更新的用户不存在");
            }
            throw new ESBException(ExceptionCode.CONF_USER_MANAGER, "更新用户失败");
        }
        // Name uniqueness is checked only when the name changes, and it fails only if a different
        // id already holds the new name.
        if (!info.getUserName().equals(oldInfo.getUserName())) {
            UserInfo sameNameInfo = UserSQLHelper.getUserInfoByUserName(info.getUserName());
            if (sameNameInfo != null && !info.getId().equals(sameNameInfo.getId())) {
                logger.error("更新用户失败，用户名已存在：" + info.getUserName());
                throw new ESBException(ExceptionCode.CONF_USER_MANAGER, "更新用户失败，用户名已存在：" + info.getUserName());
            }
        }

        // 密码没有传值或空白时，采用原密码
        String pwdMD5 = null;
        // A blank password keeps the stored digest as is, without digesting it again.
        if (StringUtil.isNullOrEmpty(info.getPassword())) {
            pwdMD5 = oldInfo.getPassword();
        } else {
            pwdMD5 = MD5Util.md5CryptSalt(info.getPassword());
        }
        // Order must match the update statement: name, digest, contact, phone, email, update time,
        // welcome flag, then the id as the lookup key; the created time is left alone.
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(info.getUserName());
        parameters.add(pwdMD5);
        parameters.add(info.getLinkMan());
        parameters.add(info.getPhone());
        parameters.add(info.getEmail());
        parameters.add(Timestamp.valueOf(UserSQLHelper
                .getCurrentSystemTime(UserSQLHelper.SYSTEM_TIME_FORMAT)));
        parameters.add(info.getShowWelcomePage());
        //用户ID做检索关键字
        parameters.add(info.getId());

        try {
            int count = UserSQLHelper.executeUpdateSQL(UserSQLHelper.UPDATE_USER_MANAGER_SQL,
                    parameters.toArray(new Object[0]));
            if (count > 0) {
                logger.info("更新用户成功：" + info.getUserName());
                return true;
            }
        } catch (SQLException e) {
        	if (logger.isLoggable(Level2.DEBUG)) {
        		logger.error("更新用户失败", e);
            }
            throw new ESBException(ExceptionCode.CONF_USER_MANAGER, e);
        }
        logger.error("更新用户失败：" + info.getUserName());
        return false;
    }

    /**
     * Not synchronized; an empty flag returns false without a query, and userId is passed on
     * unchecked.
     */
    public boolean updateShowWelcomePage(String showPage, String userId) throws ESBException{
        if(!StringUtil.isNullOrEmpty(showPage)){
            List<Object> parameters = new ArrayList<Object>();
            parameters.add(showPage);
            parameters.add(userId);
            try {
                int count = UserSQLHelper.executeUpdateSQL(UserSQLHelper.UPDATE_SHOW_WELCOME_PAGE_SQL,
                        parameters.toArray(new Object[0]));
                // True when at least one row was changed.
                return count > 0;
            } catch (SQLException e) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.error("更新用户信息showWelcomePage失败", e);
                }
                throw new ESBException(ExceptionCode.CONF_USER_MANAGER, e);
            }
        }
        logger.error("更新用户信息showWelcomePage失败，参数信息为空。");
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized List<UserInfo> getUsers(String userName) throws ESBException {
        return UserSQLHelper.selectUsers(userName);
    }

    /**
	 * {@inheritDoc}
	 */
	public synchronized List<UserInfo> getAllUser() throws ESBException {
        return UserSQLHelper.selectAllUser();
	}

    /**
     * {@inheritDoc}
     */
    public synchronized boolean exist(String userName) throws ESBException {
        // An empty name returns false without a query, and only the regular user table is
        // searched.
        if (StringUtil.isNullOrEmpty(userName)) {
            return false;
        }
        UserInfo oldInfo = UserSQLHelper.getUserInfoByUserName(userName);
        if (oldInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * 校验帐号信息是否符合要求
     * 
     * @param info
     * @throws ESBException
     */
    private void verifyUserInfo(UserInfo info) throws ESBException {

        // 信息内容不为空校验
        String message = null;
        // Checks, in order, that the info is present, that it has a user name and that it has a
        // parent; the password is not checked here.
        if (info == null) {
            message = "UserInfo should NOT be NULL.";
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.error(message);
            }
            throw new ESBException(ExceptionCode.CONF_USER_MANAGER, message);
        }
        if (StringUtil.isNullOrEmpty(info.getUserName())) {
            message = "UserInfo's userName should NOT be NULL.";
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.error(message);
            }
            throw new ESBException(ExceptionCode.CONF_USER_MANAGER, message);
        }

        if (StringUtil.isNullOrEmpty(info.getParent())) {
            message = "UserInfo's parent should NOT be NULL.";
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.error(message);
            }
            throw new ESBException(ExceptionCode.CONF_USER_MANAGER, message);
        }

    }

    /**
     * Returns null for an empty id without querying.
     */
    public UserInfo getUserInfoById(String id) throws ESBException {
		if (StringUtil.isNullOrEmpty(id)) {
			return null;
		}
		return UserSQLHelper.getUserInfoById(id);
	}

    /**
     * Returns null for an empty name without querying; outside users are not searched.
     */
    public UserInfo getUserInfoByName(String userName) throws ESBException {
        if (StringUtil.isNullOrEmpty(userName)) {
            return null;
        }
        return UserSQLHelper.getUserInfoByUserName(userName);
    }
}
