/*
 * Logs users in through one of three checks, then issues a token whose random session id is
 * recorded against the user name in a concurrent map. When global authentication is off, a
 * discovered extension handler or, failing that, the local user manager checks the credentials;
 * when it is on, the auth manager does. The session map is the shared state: logout removes
 * entries, isLogin tests its keys, and every permission query first requires the current token's
 * user name to appear among its values before asking the auth manager. Instances come from a
 * synchronized lazily created singleton.
 */
package com.fensalor.esb.config.usermanager;

import com.fensalor.esb.base.common.extensibility.ServiceDeclaration;
import com.fensalor.esb.base.common.extensibility.ServiceDiscovery;
import com.fensalor.esb.base.communication.ClientInfo;
import com.fensalor.esb.base.communication.CommContext;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.domain.IDomainManager;
import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.usermanager.IUserLoginManager;
import com.fensalor.esb.base.usermanager.IUserManager;
import com.fensalor.esb.base.usermanager.UserLoginHandler;
import com.fensalor.esb.base.usermanager.model.ESBUserToken;
import com.fensalor.esb.base.util.codec.digest.MD5Util;
import com.fensalor.esb.security.auth.AuthorizationException;
import com.fensalor.esb.security.auth.ESBAuthService;
import com.fensalor.esb.security.auth.IAuthManager;
import com.fensalor.esb.security.auth.UsernamePasswordToken;
import com.fensalor.esb.security.auth.impl.AuthManager;
import com.fensalor.esb.security.manager.AuthDataAccessException;
import com.fensalor.esb.security.manager.impl.AuthDataManager;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户登录管理实现类
 */
public class UserLoginManager implements IUserLoginManager {

    /** 日志输出对象 */
    private static final Logger logger = Logger.getLogger(UserLoginManager.class.getName());

    /** 缓存sessionId和用户名的对应关联关系 */
    private Map<String, String> sessionUidMap = new ConcurrentHashMap<String, String>();

    /**
     * Used for login and logout only when global authentication is on, but consulted by every
     * permission query regardless of that flag.
     */
    private IAuthManager authManager = AuthManager.getInstance();

    /** 单例对象 */
    private static IUserLoginManager INSTANCE;

    /**
     * Set by the static block below to the first declaration the discovered set's iterator yields;
     * if loading or instantiating it throws, the error is logged and the field stays null, so
     * login falls back to the local user manager.
     */
    private static UserLoginHandler loginHandler = null;
    static {
        //加载支持扩展用户登录验证逻辑
        Set<ServiceDeclaration> handlers = ServiceDiscovery.getInstance()
            .getServiceDeclarations(UserLoginHandler.class);
        if (!handlers.isEmpty()) {
            ServiceDeclaration desc = handlers.iterator().next();
            try {
                loginHandler = (UserLoginHandler)desc.loadClass().newInstance();
            } catch (Exception e) {
                logger.error("Can't create web service Exception handler", e);
            }
        }
    }

    /**是否开启全局认证*/
    private boolean isAuthOpen;

   public UserLoginManager(){
    /*是否开启全局认证信息*/
    String authEnable = ESBAuthService.getInstance().getAuthEnable();
    // parseBoolean yields true only for "true" in any letter case; null or any other text leaves
    // global authentication off.
    isAuthOpen = Boolean.parseBoolean(authEnable);
}
/**
     * 获取单例对象
     * 
     * @return IUserLoginManager
     */
    public static synchronized IUserLoginManager getInstance() {
        // The method is synchronized, so concurrent first calls create a single instance.
        if (INSTANCE == null) {
            INSTANCE = new UserLoginManager();
        }
        return INSTANCE;
    }

    /**
     * {@inheritDoc}
     */
    public ESBUserToken login(String userName, String password) throws ESBException {
        ESBUserToken token = new ESBUserToken();
        String sessionId = UUID.randomUUID().toString();
        try {
        	// The handler gets the raw password and its result is not inspected, so it rejects a
        	// login only by throwing.
        	if(!isAuthOpen && loginHandler != null){
                loginHandler.login(userName, password);
            }

            // A null password becomes empty so the digest below always has input.
            if(password==null){
            	password ="";
            }

        	// The salted digest is what the user store and the auth manager compare against, never
        	// the raw password.
        	String pwd = MD5Util.md5CryptSalt(password);
        	// The local user store is checked only when global authentication is off and no
        	// handler was loaded.
        	if(!isAuthOpen && loginHandler == null){
	            IUserManager userManager = CommInvoker.getLocalService(IUserManager.class);
	            // 校验用户名和密码
	            boolean isIdentified = userManager.identify(userName, pwd);
	            if (!isIdentified) {
	                throw new ESBException(ExceptionCode.CONF_USER_MANAGER, "错误的用户名或密码");
	            }
        	}

            if(isAuthOpen){
                authManager.login((new UsernamePasswordToken(userName,pwd)));
            }

            token.setSessionId(sessionId);
            token.setUserName(userName);

            // The session is recorded only after every check above has passed.
            sessionUidMap.put(sessionId, userName);

        } catch (Exception e) {
            // Any failure in the block, including errors from the handler or the store, is
            // reported to the caller as the same wrong username or password error.
            logger.error("User login failed: " + userName, e);
            throw new ESBException(ExceptionCode.CONF_USER_MANAGER, "错误的用户名或密码");
        }
        ClientInfo clientInfo = CommContext.getCurrentClientInfo();
        // Without client info from the communication context, the token's IP and port stay unset.
        if (clientInfo != null) {
            token.setIp(clientInfo.getClientIp());
            token.setPort(clientInfo.getClientPort());
        }
        //添加域信息
        try {
            IDomainManager domainManager = InterfaceManager.getDefault().getDomainServer()
                .getDomainManager();
            DomainInfo info = domainManager.getLocalDomainInfo();
            AbstractNodeInfo nodeInfo = domainManager.getLocalNodeInfo();
            token.setDomainID(info.getId());
            token.setDomainName(info.getName());
            token.setNodeID(nodeInfo.getId());
            token.setRouterName(nodeInfo.getRouterName());
            // A loopback client address is replaced by the local node's IP.
            if (token.getIp().equals("127.0.0.1")) {
                token.setIp(nodeInfo.getIp());
            }
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.CONF_USER_MANAGER, "获取域信息出错");
        }

        return token;
    }

    /**
     * {@inheritDoc}
     */
    public void logout() {
        ESBUserToken token = UserContext.getCurrentUserToken();
        // With no current user token, logout does nothing.
        if (token != null) {

            sessionUidMap.remove(token.getSessionId());

        }


        if(isAuthOpen && token != null){
            authManager.logout(token.getUserName());
        }

    }

    /**
     * {@inheritDoc}
     */
    public boolean isLogin(String sessionId) {
        // True only for ids recorded by login and not yet removed by logout.
        return sessionUidMap.containsKey(sessionId);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPermitted(String permissionString) throws ESBException {

        ESBUserToken token = UserContext.getCurrentUserToken();
        // containsValue scans all sessions, so any live session of the same user name lets the
        // check pass.
        if (token == null || !sessionUidMap.containsValue(token.getUserName())) {
            return false;
        }


        try {

            return authManager.isPermitted(token.getUserName(), permissionString);
        } catch (AuthorizationException ae) {
            throw new ESBException(ExceptionCode.BASE_AUTHORIZATION, ae.getMessage());
        }

    }

    /**
     * {@inheritDoc}
     */
    public boolean isPermittedAll(String[] permissionStrings) throws ESBException {

        ESBUserToken token = UserContext.getCurrentUserToken();
        if (token == null || !sessionUidMap.containsValue(token.getUserName())) {
            return false;
        }


        try {

            return authManager.isPermittedAll(token.getUserName(), permissionStrings);
        } catch (AuthorizationException ae) {
            throw new ESBException(ExceptionCode.BASE_AUTHORIZATION, ae.getMessage());
        }

    }

    /**
     * {@inheritDoc}
     */
    public boolean[] isPermitted(String[] permissionStrings) throws ESBException {


        ESBUserToken token = UserContext.getCurrentUserToken();
        if (token == null || !sessionUidMap.containsValue(token.getUserName())) {
            // An empty array, not one false per requested permission, signals that no user is
            // logged in.
            return new boolean[0];
        }


        try {

            return authManager.isPermitted(token.getUserName(), permissionStrings);
        } catch (AuthorizationException ae) {
            throw new ESBException(ExceptionCode.BASE_AUTHORIZATION, ae.getMessage());
        }

    }

    /**
     * {@inheritDoc}
     */
    public String[] getAllPermissions() throws ESBException {


        ESBUserToken token = UserContext.getCurrentUserToken();
        if (token == null || !sessionUidMap.containsValue(token.getUserName())) {
            return new String[0];
        }

        try {

            return authManager.getAllPermissions(token.getUserName());
        } catch (Exception ae) {
            String msg = "Error occurred while get all permissions for user:"
                + token.getUserName() + ",the cause reason is:" + ae.getMessage();
            throw new ESBException(ExceptionCode.BASE_AUTHORIZATION, msg);
        }

    }


	/**
	 * Reads the stored password straight from the auth data manager, without consulting the
	 * session map; access errors are wrapped.
	 */
	public String getPasswordByUsername(String username) throws ESBException {
		try {
			String password = AuthDataManager.getInstance().getUser(username).getPassword();
			return password;
		} catch (AuthDataAccessException e) {
			throw new ESBException(ExceptionCode.BASE_AUTHORIZATION, e);
		}
	}

}
