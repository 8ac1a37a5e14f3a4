/*
 * Holds whether elements and attributes of a namespace default to qualified form; elements start
 * as qualified and attributes as unqualified.
 */
package org.eclipse.persistence.sdo.helper;

public class NamespaceInfo {
	//表示该命名空间下 元素的默认形式 是否为qulified
	private boolean elementForDefault=true;
	//表示该命名空间下 属性的默认形式 是否为qulified
	private boolean attributeForDefault=false;
	public boolean isElementForDefault() {
		return elementForDefault;
	}
	public void setElementForDefault(boolean elementForDefault) {
		this.elementForDefault = elementForDefault;
	}
	public boolean isAttributeForDefault() {
		return attributeForDefault;
	}
	public void setAttributeForDefault(boolean attributeForDefault) {
		this.attributeForDefault = attributeForDefault;
	}	
	
}
