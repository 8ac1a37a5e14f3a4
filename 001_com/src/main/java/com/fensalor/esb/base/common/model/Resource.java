package com.fensalor.esb.base.common.model;

import java.io.Serializable;

/**
 *
 * 资源共通接口，均有id，name，和description。
 */
public interface Resource extends Serializable{
	
	/**
	 * 资源的唯一ID标识，可以为UUID或是其它任意能保证唯一性的String字符串
	 * @return 资源的ID
	 */
	public String getId();
	
	/**
	 * 资源的名称，供显示使用，不具有唯一性
	 * @return 资源名称
	 */
	public String getName();
	
	/**
	 * 资源的描述，供显示使用
	 * @return 资源的描述
	 */
	public String getDescription();
}
