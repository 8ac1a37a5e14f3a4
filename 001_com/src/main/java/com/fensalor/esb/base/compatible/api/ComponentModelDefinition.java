/*
 * Per-component contract the builder relies on: the fallback version for unversioned XML, how each
 * version is read and into which class, and the reverse lookup from a model class to its version.
 */
package com.fensalor.esb.base.compatible.api;

import com.fensalor.esb.base.product.ComponentVersion;

/**
 * 定义组件的Model类对象结构，必须要实现的对象。同时也提供了部分的实现，{@link AbstractComponentModelDefinition}
 */
public interface ComponentModelDefinition {

	/**
	 * 提供 ModelClass的版本，当模型XML中无版本，则默认为该版本
	 */
	public ComponentVersion defaultComponentVersionIfNull();

	/**
	 * 每个组件定义的模型读取能力(读取Model的Class)
	 */
	public ModelReadType getModelReadType(ComponentVersion ver);

	/**
	 * 根据组件的版本返回可以被识别的Class
	 * @return 该版本的Model对象的Class
	 */
	public Class<?> getModelClassByVersion(ComponentVersion ver);

	public ComponentVersion getVersionByModelClass(Class<?> clazz);

	public enum ModelReadType {
		//可以使用JAXB进行XML读取，对应版本的Class采用JAXB标注
		JAXB,
		//该版本的Model不能采用JAXB进行读取
		ByHand
	}
}
