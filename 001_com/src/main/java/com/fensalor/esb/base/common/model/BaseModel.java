/*
 * Abstract serializable base for models that carry a ComponentVersion; each subclass supplies it
 * through initComponentVersion, and JAXB writes it as the component_version element.
 */
package com.fensalor.esb.base.common.model;

import com.fensalor.esb.base.product.ComponentVersion;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public abstract class BaseModel implements Serializable{
	private static final long serialVersionUID = -1296578981017497479L;
	public static final String versionElementName = "component_version";
	
	/**
	 * This initializer runs before any subclass field is initialized, so initComponentVersion must
	 * not rely on subclass state.
	 */
	protected final ComponentVersion componentVersion = initComponentVersion();
	
	public BaseModel() {
		// Checked only when assertions are enabled.
		assert(componentVersion != null): "componentVersion can not be null";
	}
	
	protected abstract ComponentVersion initComponentVersion();
	
	@XmlElement(name = versionElementName, defaultValue="CV_0")
	public ComponentVersion getComponentVersion() {
		return componentVersion;
	}
}
