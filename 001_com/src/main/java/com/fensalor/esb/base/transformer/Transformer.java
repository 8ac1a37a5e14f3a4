package com.fensalor.esb.base.transformer;

import java.util.List;

import javax.xml.transform.TransformerException;

/**
 * 数据转换接口
 *
 */
public interface Transformer {
	
	/**
	 * This is a shared constant for implementations; nothing in this interface applies it.
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * The factory uses the name as the key inside each target type's map. It must be non-null,
	 * because ConcurrentHashMap rejects null keys, and unique per target, or one transformer
	 * replaces another.
	 */
	public void setName(String name);
	public String getName();

	/**
	 * 判断是否支持输入src的类型
	 * @param sourceClz src的类型
	 * @return boolean
	 */
	public boolean isSourceTypeSupported(Class sourceClz);
	
	/**
	 * 转换支持的输入类型列表
	 * @return 转换支持的输入类型列表
	 */
	public List getSourceTypes();
	
	public boolean isAcceptNull();
	public boolean isIgnoreBadInput();

	/***
	 * 转换数据
	 * @param src 需要转换的数据源
	 * @return 转换结果
	 * @throws TransformerException
	 */
	public Object transform(Object src) throws TransformerException;
	
	/**
	 * 设置转换的结果类型
	 * @param returnClass 结果的类型
	 */
	public void setReturnClass(Class returnClass);
	
	/**
	 * 获取转换的结果类型
	 * @return 转换结果的类型
	 */
	public Class getReturnClass();

}
