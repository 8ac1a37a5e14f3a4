package com.fensalor.esb.base.compatible.api;

import com.fensalor.esb.base.product.ComponentVersion;

/**
 * 所有组件模型转换器必须要实现的接口，只完成组件模型的转换
 * @param <S> 源模型Class类型
 * @param <T> 要转换为的模型Class类型
 */
public interface ComponentModelConverter<S, T> {

	/**
	 * 组件的源的版本，需要在真正的转换器中,写真实的版本
	 */
	public ComponentVersion getSourceVersion();

	/**
	 * The factory ends a chain at the first converter whose target equals the requested version.
	 */
	public ComponentVersion getTargetVersion();

	/**
	 * 转换成需要的Model对象
	 * @param sourceModel
	 */
	public T convert(S sourceModel);

}
