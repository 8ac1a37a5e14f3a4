/*
 * Base for data transformers: a subclass registers source types, may set a return class and
 * implements doTransform, while transform runs the checks around it. For a null source, transform
 * returns null unless isAcceptNull is overridden. It rejects a source whose class is not a
 * registered type or subtype unless isIgnoreBadInput is overridden to pass that source through,
 * and it then checks any non-null result against returnClass. doTransform receives the set
 * encoding, or DEFAULT_ENCODING when none is set.
 */
package com.fensalor.esb.base.transformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.TransformerException;

/**
 * 数据转换器的基类。子类在构造方法中用registerSourceType注册支持的源类型、用setReturnClass设置
 * 结果类型，并实现doTransform完成实际转换。
 * <p>
 * 名称默认为实现类的全名，因此TransformerFactory按名称登记时各转换器互不覆盖。
 */
public abstract class AbstractTransformer implements Transformer {

	private String name;

	private final List<Class> sourceTypes = new ArrayList<Class>();

	private Class returnClass;

	private String encoding;

	public AbstractTransformer() {
		this.name = getClass().getName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 注册一个支持的源类型，其子类型同样被支持。
	 * 
	 * @param type 源类型
	 */
	protected <T> void registerSourceType(Class<T> type) {
		// Null is ignored and duplicates are skipped, so registering the same class twice keeps
		// one entry.
		if (type != null && !sourceTypes.contains(type)) {
			sourceTypes.add(type);
		}
	}

	/**
	 * 源类型是已注册类型之一或其子类型时返回true。
	 */
	public boolean isSourceTypeSupported(Class sourceClz) {
		if (sourceClz == null) {
			return false;
		}
		for (Class type : sourceTypes) {
			// Tests the registered type against the source's class, so registering Number accepts
			// an Integer source, but registering Integer rejects a Number.
			if (type.isAssignableFrom(sourceClz)) {
				return true;
			}
		}
		return false;
	}

	public List getSourceTypes() {
		// Read-only view over the live list, so later registrations show through it.
		return Collections.unmodifiableList(sourceTypes);
	}

	/**
	 * null不交给doTransform，transform对null直接返回null。
	 */
	public boolean isAcceptNull() {
		return false;
	}

	/**
	 * 不支持的源类型总是报错，而不是原样返回。
	 */
	public boolean isIgnoreBadInput() {
		return false;
	}

	/**
	 * 检查源类型后调用doTransform；设置了结果类型时检查结果是否为该类型。
	 * 
	 * @throws TransformerException 源类型不支持、转换失败或结果类型不符
	 */
	public Object transform(Object src) throws TransformerException {
		if (src == null) {
			return isAcceptNull() ? doTransform(null, getEffectiveEncoding()) : null;
		}
		if (!isSourceTypeSupported(src.getClass())) {
			if (isIgnoreBadInput()) {
				return src;
			}
			throw new TransformerException("Unsupported source type " + src.getClass().getName() + " for transformer "
					+ getName());
		}
		Object result = doTransform(src, getEffectiveEncoding());
		// A null result passes even when returnClass is set, and with returnClass unset any result
		// passes.
		if (result != null && returnClass != null && !returnClass.isInstance(result)) {
			throw new TransformerException("Transformer " + getName() + " returned " + result.getClass().getName()
					+ ", expected " + returnClass.getName());
		}
		return result;
	}

	/**
	 * 实际的转换。
	 * 
	 * @param src 源数据，类型已检查
	 * @param encoding 编码，未设置时为Transformer.DEFAULT_ENCODING
	 * @return 转换结果
	 * @throws TransformerException 转换失败
	 */
	protected abstract Object doTransform(Object src, String encoding) throws TransformerException;

	public void setReturnClass(Class returnClass) {
		this.returnClass = returnClass;
	}

	public Class getReturnClass() {
		return returnClass;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return encoding;
	}

	private String getEffectiveEncoding() {
		return encoding != null ? encoding : DEFAULT_ENCODING;
	}
}
