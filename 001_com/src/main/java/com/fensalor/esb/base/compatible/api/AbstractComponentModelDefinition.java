/*
 * Partial ComponentModelDefinition that keeps a version-to-class map, filled once by the subclass
 * at construction. It defaults every read to JAXB and a missing version to CV_0, and answers
 * lookups in both directions from that map.
 */
package com.fensalor.esb.base.compatible.api;

import com.fensalor.esb.base.product.ComponentVersion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 提供部分的{@link ComponentModelDefinition}实现
 */
public abstract class AbstractComponentModelDefinition implements ComponentModelDefinition {

	private Map<ComponentVersion, Class<?>> versionClassMap = new HashMap<>();

	protected AbstractComponentModelDefinition() {
		// The abstract hook runs from this constructor, before subclass field initializers, so
		// implementations must fill the map without relying on their own instance fields.
		initVersion2ClassMap(versionClassMap);
	}

	/**
	 * 初始化每个版本与Class的关联，必须要有<code>ComponentVersion.CV_0</code>的元素
	 */
	protected abstract void initVersion2ClassMap(Map<ComponentVersion, Class<?>> versionClassMap);

	/**
	 * 默认使用JAXB机制
	 */
	@Override
	public ModelReadType getModelReadType(ComponentVersion ver) {
		return ComponentModelDefinition.ModelReadType.JAXB;
	}

	@Override
	public ComponentVersion defaultComponentVersionIfNull() {
		return ComponentVersion.CV_0;
	}

	@Override
	public Class<?> getModelClassByVersion(ComponentVersion ver) {
		return versionClassMap.get(ver);
	}

	@Override
	public ComponentVersion getVersionByModelClass(Class<?> clazz) {
		// This is a linear scan by class identity; if two versions share one class, HashMap
		// iteration order decides which version is returned.
		Iterator<Map.Entry<ComponentVersion, Class<?>>> iterator = versionClassMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<ComponentVersion, Class<?>> entry = iterator.next();
			if (entry.getValue() == clazz) {
				return entry.getKey();
			}
		}
		return null;
	}
}
