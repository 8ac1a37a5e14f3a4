/*
 * Keeps an in-memory table of login sessions, keyed by a random UUID session id and shared by all
 * threads. login checks the license product type and the registry service state, then matches the
 * user name and password bytes against SR_USER and records a UserStatus. innerLogin creates a
 * session for a built-in user without a database lookup and binds its token to UserContext, and
 * logout removes the current context's session. updateToken refreshes a session's idle time or
 * throws once it has been idle more than 30 minutes, and a self-rescheduling timer task removes
 * idle sessions every 600 seconds.
 */
package com.fensalor.esb.sr.auth.user;

import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.license.ILicenseConfigManager;
import com.fensalor.esb.base.product.ProductType;
import com.fensalor.esb.base.sr.model.auth.user.SRUserToken;
import com.fensalor.esb.base.util.codec.binary.HexUtil;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.sr.mbean.SRService;
import com.fensalor.mq.server.MQServer;
import com.fensalor.server.Config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 用户登录服务
 * 
 */
public class UserLoginManager {

	/**
	 * User id recorded for sessions made by innerLogin; no SR_USER row is read for it.
	 */
	public static final String SR_SUPER_INNER_USER = "sr_super_inner_user";

	/**
	 * Concurrent map because the timer thread removes entries while request threads add and read
	 * them.
	 */
	private static Map<String, UserStatus> currentLoginUser = new ConcurrentHashMap<String, UserStatus>();

	static {
		// Loading the class schedules the first idle-session sweep.
		startSchedule();
	}

	/**
	 * Schedules a single run; the task calls this method again at its end, so each sweep is queued
	 * 600 seconds after the previous one.
	 */
	private static void startSchedule() {
		Config.getTimer().schedule(new TimerTask() {

			@Override
			public void run() {
				Set<Map.Entry<String, UserStatus>> entries = currentLoginUser
						.entrySet();
				// ConcurrentHashMap iteration tolerates removal during the loop without
				// ConcurrentModificationException.
				for (Map.Entry<String, UserStatus> entry : entries) {
					if (isOutOfDate(entry.getValue().getLastUpdateDate())) {
						currentLoginUser.remove(entry.getKey());
					}
				}
				startSchedule();
			}

		}, 600, TimeUnit.SECONDS);
	}

	public static SRUserToken login(String userName, byte[] password)
			throws SRException {
		ProductType type = null;
		try {
			ILicenseConfigManager licenseConfigManager = InterfaceManager
					.getDefault().getConfigurationServer()
					.getLicenseConfigManager();
			type = licenseConfigManager.getProductType();
		} catch (Exception e1) {
			throw new SRException("获取License信息出错");
		}
		if (!SRService.getInstance().isEnable()) {
			throw new SRException("服务注册库没有启用");
		}
		// Login proceeds only when the product is not AESB_AGENT and this node is the center; any
		// other case falls through to the configuration error below.
		if (!ProductType.AESB_AGENT.equals(type)
				&& SRService.getInstance().isCenter()) {
			UserStatus status = new UserStatus();
			Connection conn = SRService.createConnection();
			String sql = "SELECT USER_ID,PASSWORD FROM SR_USER WHERE USER_NAME=?";
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = conn.prepareStatement(sql);
				ps.setString(1, userName);
				rs = ps.executeQuery();
				// Unknown user and wrong password give the same message.
				if (!rs.next()) {
					throw new SRException("用户不存在或密码错误");
				} else {
					// The column holds the password as hex text, so the caller's bytes must equal
					// the bytes hex-encoded when the password was stored.
					byte[] pw = HexUtil.hexStrToByteArr(rs.getString("PASSWORD"));
					if (!Arrays.equals(pw, password)) {
						throw new SRException("用户不存在或密码错误");
					}
					status.setUserId(rs.getString(1));
				}
			} catch (SQLException e) {
				throw new SRException(e);
			} finally {
				JDBCUtil.close(rs, ps, conn);
			}
			SRUserToken token = new SRUserToken();
			// The token is only returned here; unlike innerLogin, it is not placed in UserContext.
			String sessionId = UUID.randomUUID().toString();
			token.setSessionId(sessionId);
			token.setUserId(status.getUserId());
			Date date = new Date();
			status.setLoginDate(date);
			status.setLastUpdateDate(date);
			currentLoginUser.put(sessionId, status);
			return token;
		}
		throw new SRException("服务注册库信息配置出错，请检查远程中心节点路由名");
	}

	/**
	 * With no token in the context, only the context is cleared.
	 */
	public static void logout() {
		SRUserToken userToken = getCurrentUserToken();
		if (userToken != null) {
			currentLoginUser.remove(userToken.getSessionId());
		}
		UserContext.setCurrentUserToken(null);
	}

	public static void innerLogin() {
		SRUserToken token = new SRUserToken();
		String sessionId = UUID.randomUUID().toString();
		token.setSessionId(sessionId);
		UserStatus status = new UserStatus();
		status.setUserId(SR_SUPER_INNER_USER);
		Date date = new Date();
		status.setLoginDate(date);
		status.setLastUpdateDate(date);
		currentLoginUser.put(sessionId, status);
		UserContext.setCurrentUserToken(token);
	}

	public static void innerLogout() {
		logout();
	}

	/**
	 * An unknown session id is ignored. An expired session throws but stays in the map until the
	 * timer sweep removes it.
	 */
	public static void updateToken(SRUserToken userToken) {
		UserStatus status = currentLoginUser.get(userToken.getSessionId());
		if (status != null) {
			if (isOutOfDate(status.getLastUpdateDate())) {
				throw new IllegalStateException("Session已过期，请重新登录,当前token:"
						+ userToken + ",当前路由:"
						+ MQServer.getInstance().getRouterName());
			} else {
				status.setLastUpdateDate(new Date());
			}
		}
	}

	public static SRUserToken getCurrentUserToken() {
		return (SRUserToken) UserContext.getCurrentUserToken();
	}

	/**
	 * Throws when no token is bound, or when its session was logged out or swept.
	 */
	public static UserStatus getCurrentUserStatus() {
		SRUserToken userToken = getCurrentUserToken();
		if (userToken == null) {
			throw new IllegalStateException("用户未登录");
		}
		UserStatus status = currentLoginUser.get(userToken.getSessionId());
		if (status == null) {
			throw new IllegalStateException("用户未登录");
		}
		return status;
	}

	/**
	 * Expired only when strictly more than 1,800,000 ms have passed: 1,800,000 ms elapsed is still
	 * valid, 1,800,001 ms is expired.
	 */
	private static boolean isOutOfDate(Date lastUpdateDate) {
		// 默认30分钟
		Date currentDate = new Date();
		if (currentDate.getTime() - lastUpdateDate.getTime() > 30 * 60 * 1000) {
			return true;
		}
		return false;
	}
}
