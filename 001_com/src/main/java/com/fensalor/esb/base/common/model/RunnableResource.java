package com.fensalor.esb.base.common.model;

/**
 *
 * 可以在ESB中运行/启动的资源
 */
public interface RunnableResource extends Resource {
	
	/**
	 * 集群相关的属性：
	 * none：不参与集群
	 * load_balance：以负载均衡的方式来运行资源
	 * hot_backup：以热备的方式来运行资源
	 * @return 集群属性
	 */
	public ClusterAttribute getClusterAttribute();
	
	/**
	 * 是否在启动ESB容器时一起启动
	 * @return 是否随ESB启动
	 */
	public boolean isStartWithESB();
	
	/**
	 * 启动延时时间
	 * @return 启动延时
	 */
	public int getStartDelay();
	
	/**
	 * 权重
	 * @return 权重
	 */
	public int getWeight();
}
