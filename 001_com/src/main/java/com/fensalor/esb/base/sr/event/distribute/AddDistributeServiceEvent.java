/*
 * Event bundling what is needed to distribute one service to a remote registry: its description,
 * its WSDL info, and the login name and password for that registry. All four fields start null,
 * and the accessors hand over the stored references unchanged.
 */
package com.fensalor.esb.base.sr.event.distribute;

import com.fensalor.esb.base.communication.event.Event;
import com.fensalor.esb.base.resource.ws.model.WSDLInfo;
import com.fensalor.esb.base.sr.model.ws.ServiceDescription;

/**
 * 向远程服务注册库分发服务的事件
 *
 */
public class AddDistributeServiceEvent implements Event {
	private static final long serialVersionUID = -6320189307720328637L;
	
	/**
	 * 分发的服务信息
	 */
	private ServiceDescription serviceDescription;
	
	/**
	 * 服务的wsdl信息
	 */
	private WSDLInfo wsdlInfo;
	
	/**
	 * 登录远程服务注册库的用户名
	 */
	private String userName;
	
	/**
	 * 登录远程服务注册库的密码
	 */
	private byte[] password;

	public ServiceDescription getServiceDescription() {
		return serviceDescription;
	}

	public void setServiceDescription(ServiceDescription serviceDescription) {
		this.serviceDescription = serviceDescription;
	}

	public WSDLInfo getWsdlInfo() {
		return wsdlInfo;
	}

	public void setWsdlInfo(WSDLInfo wsdlInfo) {
		this.wsdlInfo = wsdlInfo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it show through to this event.
	 */
	public byte[] getPassword() {
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

}
