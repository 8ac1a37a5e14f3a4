package com.fensalor.esb.sr.mbean;

import com.fensalor.service.ServiceMBean;

/**
 * SR服务MBean。
 */
public interface SRServiceMBean extends ServiceMBean {
	
	/**
	 * 是否是总中心。
	 * @return 是否是总中心。
	 */
	boolean isCenter();
	
	/**
	 * 设置是否是总中心。
	 * @param value 是否是总中心。
	 */
	void setCenter(boolean value);
	
	/**
	 * 获取远程注册库的路由名称。
	 * @return 远程注册库的路由名称
	 */
	String getRemoteSRRouteName();
	
	/**
	 * 设置远程注册库的路由名称。
	 * @param value 远程注册库的路由名称
	 */
	void setRemoteSRRouteName(String value);
	
	/**
	 * 是否启用SR。
	 * @return 是否启用SR。
	 */
	boolean isEnable();
	
	/**
	 * 设置是否启用SR。
	 * @param value 是否启用SR。
	 */
	void setEnable(boolean value);
	
	/**
	 * 获取当前SR注册库的路由名称。
	 * @return 当前SR注册库的路由名称
	 */
	String getSRRouteName();
	
	/**
	 * 返回是否已配置SR。
	 * @return true已配置，否则false
	 */
	boolean isConfigSR();
}
