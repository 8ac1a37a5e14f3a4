/*
 * Event reporting that a distributed service was refused, naming the service id and the route name
 * of the refusing registry; both strings start null and are passed through unchanged.
 */
package com.fensalor.esb.base.sr.event.distribute;

import com.fensalor.esb.base.communication.event.Event;

/**
 * 分发服务被拒绝的事件
 *
 */
public class DistributeServiceRefuseEvent implements Event {
	private static final long serialVersionUID = -7011604967044199072L;
	
	/**
	 * 被拒绝的服务id
	 */
	private String serviceId;
	
	/**
	 * 拒绝方服务注册库的路由名
	 */
	private String routeName;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

}
