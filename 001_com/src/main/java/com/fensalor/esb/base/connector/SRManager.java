/*
 * Gives access to the SR management services. getSRCommonManager reaches the configuration server,
 * either as an in-process service when that address is local or as a remote proxy. Every other
 * getter goes through createProxy, which picks an MQ client, attaches the current token and
 * targets the SR route name. That route name is fetched once through getSRCommonManager and then
 * cached. setToken should therefore be called before the getters, since the token is read when
 * each proxy is created.
 */
package com.fensalor.esb.base.connector;

import com.fensalor.esb.base.communication.CommClient;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.UserToken;
import com.fensalor.esb.base.communication.mq.client.CommMQClient;
import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.sr.AgentManager;
import com.fensalor.esb.base.sr.CategoryManager;
import com.fensalor.esb.base.sr.DistributeManager;
import com.fensalor.esb.base.sr.OrganizationManager;
import com.fensalor.esb.base.sr.PermissionManager;
import com.fensalor.esb.base.sr.RoleManager;
import com.fensalor.esb.base.sr.SRCommonManager;
import com.fensalor.esb.base.sr.ServiceManager;
import com.fensalor.esb.base.sr.UserManager;

import java.io.IOException;

/**
 * SR服务管理器访问
 * 
 *
 */
public class SRManager {
	/**
	 * Attached to the client in createProxy. It stays null until setToken is called.
	 */
	private UserToken token;

	/**
	 * Passed to every remote getProxy call. getSRManager() uses 30*1000 = 30000.
	 */
	private long timeout;
	
	/**
	 * Filled lazily by getRouteName and kept for the life of this instance.
	 */
	private String routeName;
	
	/**
	 * Private, so instances only come from the two static factories.
	 */
	private SRManager(long timeout){
		this.timeout = timeout;
	}

	public static SRManager getSRManager(){
		return new SRManager(30*1000);
	}
	
	public static SRManager getSRManager(long timeout){
		return new SRManager(timeout);
	}

	public void setToken(UserToken token){
		this.token = token;
	}
	
	<T> T createProxy(Class<T> clz) throws IOException{
		// The MQ address decides the client: local uses the shared CommMQClient, otherwise the
		// default InterfaceManager supplies a client for that address.
		AddressConfig mqConfig = ConnectorConfig.INSTANCE.getMqConfig();
		CommClient client = null;
		if (mqConfig.isLocal()) {
			client = CommMQClient.getCommClient();
		} else {
			client = InterfaceManager.getDefault().getCommClient(mqConfig);
		}
		// The token is set on the client at every call, so proxies created after a later setToken
		// carry the new token.
		client.setUserToken(token);
		// On first use, getRouteName makes a call to the configuration server before this proxy is
		// built.
		return client.getProxy(getRouteName(), timeout, clz);
	}
	
	private String getRouteName() throws IOException {
		// Only a non-null result sticks. If the configuration server returns null, the next call
		// asks again.
		if (routeName == null) {
			routeName = getSRCommonManager().getSRRouteName();
		}
		return routeName;
	}

	/** 获得 SR公共管理 */
	public  SRCommonManager getSRCommonManager() throws IOException{
		// This path uses the configuration-server address rather than the MQ one. No token is set
		// on the local or remote result, and the remote proxy is obtained without a route name.
		AddressConfig config = ConnectorConfig.INSTANCE.getConfigurationServerConfig();
		if(config.isLocal()){
			return CommInvoker.getLocalService(SRCommonManager.class);
		}
		return InterfaceManager.getDefault().getCommClient(config).getProxy(timeout, SRCommonManager.class);
	}
	
	/** 获得 代理管理 */
	public  AgentManager getAgentManager() throws IOException{
		return createProxy(AgentManager.class);
	}
	
	/** 获得 资源目录管理 */
	public  CategoryManager getCategoryManager() throws IOException{
		return createProxy(CategoryManager.class);
	}

	public  DistributeManager getDistributeManager() throws IOException{
		return createProxy(DistributeManager.class);
	}

	/** 获得 组织管理 */
	public  OrganizationManager getOrganizationManager() throws IOException{
		return createProxy(OrganizationManager.class);
	}

	/** 获得 权限管理 */
	public  PermissionManager getPermissionManager() throws IOException{
		return createProxy(PermissionManager.class);
	}

	/** 获得 角色管理 */
	public  RoleManager getRoleManager() throws IOException{
		return createProxy(RoleManager.class);
	}

	/** 获得 服务管理 */
	public  ServiceManager getServiceManager() throws IOException{
		return createProxy(ServiceManager.class);
	}
	
	/** 获得 用户管理 */
	public  UserManager getUserManager() throws IOException{
		return createProxy(UserManager.class);
	}

}
