/*
 * Holds one parsed extension declaration as an unchangeable value and resolves its implementation
 * class on demand. ServiceDiscovery's parser creates instances through the package-private
 * constructor, passing the class loader that found the declaration file. Equality ignores that
 * loader, so identical lines from different files collapse into the first one added to a
 * LinkedHashSet.
 */
package com.fensalor.esb.base.common.extensibility;

import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一条扩展声明：扩展接口、实现类名和声明的属性（如name、targetClass、priority、dbtype）。
 * 由ServiceDiscovery从声明文件读出。
 */
public class ServiceDeclaration {

	private final String serviceName;

	private final String className;

	private final Map<String, String> attributes;

	private final ClassLoader classLoader;

	ServiceDeclaration(String serviceName, String className, Map<String, String> attributes,
			ClassLoader classLoader) {
		this.serviceName = serviceName;
		this.className = className;
		// Copied into an unmodifiable LinkedHashMap, which keeps declaration order for toString
		// and cuts the link to the caller's map.
		this.attributes = Collections.unmodifiableMap(new LinkedHashMap<String, String>(attributes));
		this.classLoader = classLoader;
	}

	/**
	 * @return 实现类的全名
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param name 属性名
	 * @return 属性值，未声明时为null
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * 加载实现类：先用读出声明的类加载器，再用本类的类加载器。
	 * 
	 * @return 实现类
	 * @throws ESBRuntimeException 类找不到时
	 */
	public Class<?> loadClass() {
		// Kept so that when both loaders fail, the reported cause is the first loader's failure.
		ClassNotFoundException notFound = null;
		if (classLoader != null) {
			try {
				// Initializing is requested, so the class's static initializers run as part of
				// loading.
				return Class.forName(className, true, classLoader);
			} catch (ClassNotFoundException e) {
				notFound = e;
			}
		}
		try {
			return Class.forName(className, true, ServiceDeclaration.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new ESBRuntimeException(ExceptionCode.BASE_SERVICE_EXTEND, "扩展类不存在：" + className
					+ "(" + serviceName + ")", notFound != null ? notFound : e);
		}
	}

	@Override
	public int hashCode() {
		// Combines the same three fields equals compares; the class loader is left out of both.
		return (serviceName.hashCode() * 31 + className.hashCode()) * 31 + attributes.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ServiceDeclaration)) {
			return false;
		}
		ServiceDeclaration other = (ServiceDeclaration) obj;
		return serviceName.equals(other.serviceName) && className.equals(other.className)
				&& attributes.equals(other.attributes);
	}

	@Override
	public String toString() {
		return serviceName + " = " + className + " " + attributes;
	}
}
