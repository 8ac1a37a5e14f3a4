/*
 * Converts a value to a target class, returning it unchanged when it already fits and otherwise
 * delegating to the transformer that TransformerFactory finds for its runtime class.
 */
package com.fensalor.esb.base.transformer;

import com.fensalor.logging.Logger;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.ClassUtils;

public class TransformerHelper {
	
	private static final Logger logger = Logger.getLogger(TransformerHelper.class.getName());
	
	private TransformerHelper() {
	}
	
	/**
	 * 转换类型
	 * @param src 源数据
	 * @param targetClz 参数目标类型
	 * @return 目标数据.
	 * @throws TransformerException 转换遇到问题
	 */
	public static Object transform(Object src, Class targetClz) 
		throws TransformerException {
		// A null source returns null for every target, primitives included.
		if (src == null)
			return src;
		
		Class sourceClz = src.getClass();
		if (targetClz == sourceClz)
			return src;
		
		if (targetClz.isInstance(src))
			return src;
		
		// Registry keys are wrapper classes, so int.class becomes Integer.class; transform(Integer
		// 5, int.class) returns the same Integer, while transform("5", int.class) looks up a
		// String-to-Integer transformer.
		if (targetClz.isPrimitive()) {
			targetClz = ClassUtils.primitiveToWrapper(targetClz);
			if (targetClz.isInstance(src))
				return src;
		}
		
		Transformer transformer = TransformerFactory.lookupTransformer(sourceClz, targetClz);
		if (transformer == null) {
			String str = "Unsupported type transform. source type:" + sourceClz.getName() + " target type:" + targetClz.getName();
			logger.error(str);
			throw new TransformerException(str);
		}
		
		return transformer.transform(src);
	}
}
