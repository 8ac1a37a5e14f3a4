/*
 * Checks the caller of each guarded service call before it runs: beforeInvoke reads the current
 * user token and accepts or rejects it by its type. Node tokens go through checkPermissions, which
 * first refreshes the local domain, node and server-node ids through init and then decides by
 * where the caller sits. Inner tokens must hash to a stored digest, and SR tokens pass. Each
 * rejection surfaces as an ESBAuthorizationException.
 */
package com.fensalor.esb.base.usermanager;

import com.fensalor.esb.base.communication.AopListener;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.communication.UserToken;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.domain.IDomainManager;
import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.exception.ESBAuthorizationException;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.sr.model.auth.user.SRUserToken;
import com.fensalor.esb.base.usermanager.model.ESBInnerUserToken;
import com.fensalor.esb.base.usermanager.model.ESBUserToken;
import com.fensalor.esb.base.util.codec.digest.MD5Util;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.util.Arrays;

public class ESBAopListener implements AopListener {
	
	private final static Logger logger = Logger.getLogger(ESBAopListener.class.getName());
	// MD5 digest expected for the inner token's session id
	private byte[] md5 = new byte[]{-70, -84, 75, -48, 3, 44, -17, 123, -90, -50, -97, -20, 48, 31, 97, -39};
	/**
	 * Local domain, node and domain-server node ids, overwritten by init on each node-token check.
	 */
	private String domainId;
	private String currentNodeId;
	private String serverNodeId;
	
	/**
	 * Reads the ids from the domain manager; on IOException it only logs, so the fields keep
	 * whatever they held before, and serverNodeId is left untouched when the domain has no server
	 * info.
	 */
	private void init() {
		try {
			IDomainManager domainManager = InterfaceManager.getDefault().getDomainServer().getDomainManager();
			DomainInfo domainInfo = domainManager.getLocalDomainInfo();
			domainId = domainInfo.getId();
			AbstractNodeInfo nodeinfo = domainManager.getLocalNodeInfo();
			currentNodeId = nodeinfo.getId();
			if(null != domainInfo.getServerInfo())
				serverNodeId = domainInfo.getServerInfo().getId();		
		} catch (IOException e) {
			logger.error("读取本地节点ID异常！",e);
		}			
	}
	
	@Override
	public void beforeInvoke() {
		try {
			UserToken userToken = UserContext.getCurrentUserToken();
			
			if(userToken == null){
				throw new ESBAuthorizationException(ExceptionCode.BASE_CONNECTOR,"用户未登录");
			}
			
			if(userToken instanceof ESBUserToken){
				ESBUserToken esbToken = (ESBUserToken)userToken;
				checkPermissions(esbToken);
			} else if(userToken instanceof ESBInnerUserToken){
				ESBInnerUserToken equalUserToken = (ESBInnerUserToken)userToken;
				// Hashes the session id's bytes, in the platform default charset, with MD5 and
				// compares them byte by byte with the stored digest.
				if(!Arrays.equals(MD5Util.md5CryptBytes(equalUserToken.getSessionId().getBytes()),md5)){
					throw new ESBAuthorizationException(ExceptionCode.BASE_CONNECTOR,"用户未登录");
				}
			} else if(userToken instanceof SRUserToken) {
				// SR tokens are accepted without further checks
			}else{
				throw new ESBAuthorizationException(ExceptionCode.BASE_CONNECTOR,"用户未登录");
			}
		} catch (Exception e) {
			// Wraps anything thrown above, including the authorization errors raised in this
			// method, so callers see a single ESBAuthorizationException carrying the
			// BASE_CONNECTOR code.
			throw new ESBAuthorizationException(ExceptionCode.BASE_CONNECTOR,e);
		}
	}

	private void checkPermissions(ESBUserToken esbToken) throws IOException, ESBException {
		init();
		String invokeNodeID = esbToken.getNodeID();
		// The caller is on this very node, so its session id must be logged in with the local
		// login manager.
		if(currentNodeId.equals(invokeNodeID)){
			IUserLoginManager userLoginManager= InterfaceManager.getDefault().getConfigurationServer().getUserLoginManager();
			if(!userLoginManager.isLogin(esbToken.getSessionId())){
				throw new ESBAuthorizationException(ExceptionCode.BASE_CONNECTOR,"用户未登录");
			}
		}else if(!StringUtil.isNullOrEmpty(domainId) && domainId.equals(esbToken.getDomainID())) {//同域节点，则属同一用户管理
			// Within the same domain only the domain's server node may call; when no server node
			// is known, every same-domain caller is refused.
			if(StringUtil.isNullOrEmpty(serverNodeId) || !serverNodeId.equals(invokeNodeID)){//服务器节点有直接访问其他节点权限
				throw new ESBAuthorizationException(ExceptionCode.DOMAIN,"本域的其他代理节点无权限访问本节点："+invokeNodeID);
			}
		}else{//父域
			IDomainManager domainManager = InterfaceManager.getDefault().getDomainServer().getDomainManager();
			DomainInfo domainInfo = domainManager.getLocalDomainInfo();
			// A caller from another domain must come from the local domain's parent, and the local
			// domain must also allow management by its parent.
			if(!domainManager.isParent(esbToken.getDomainID())){
				throw new ESBAuthorizationException(ExceptionCode.BASE_CONNECTOR,"非本域的父域无权限访问本节点："+esbToken.getDomainID());
			}else if(!domainInfo.isManageByParent()){
				throw new ESBAuthorizationException(ExceptionCode.BASE_CONNECTOR,"本域节点不允许其他域节点访问："+esbToken.getDomainID());
			}
		}
	}
	
	@Override
	public void afterInvoke(Status status) {
	}

}
