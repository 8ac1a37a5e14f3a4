/*
 * Holds one variable reference: a flag ('$' by default, or '#' for a system variable), a variable
 * name and a child path, rendered by toPathString as flag{name+childPath}. setOriginalPath keeps
 * the source text and sets the flag from its first character, and getOriginalPath falls back to
 * the rendered form. Equality and hashing use only the name and the child path.
 */
package com.fensalor.esb.base.util.sdo;

import java.util.Objects;

/**
 * SDO 路径，由变量标识（'$' 临时变量，'#' 系统变量）、变量名和子节点路径组成。
 */
public class SDOPath {

	private static final String TEMP_VAR_FLAG = "$";

	private static final String SYSTEM_VAR_FLAG = "#";

	/**
	 * With the defaults, variable name "order" and no child path set render as "${order/}"; with
	 * child path "/items" they render as "${order/items}".
	 */
	private String innerFlag = TEMP_VAR_FLAG;
	/**
	 * 变量名
	 */
	private String variableName;
	/**
	 * 子节点路径
	 */
	private String childPath = "/";
	/**
	 * SDOPath的原始路径
	 */
	private String originalPath;

	public SDOPath() {

	}

	public String getVariableName() {
		return variableName;
	}

	public boolean isSystem() {
		return SYSTEM_VAR_FLAG.equals(innerFlag);
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getChildPath() {
		return childPath;
	}

	public void setChildPath(String childPath) {
		this.childPath = childPath;
	}

	public String toPathString() {
		return innerFlag + "{" + variableName + childPath + "}";
	}

	public String getOriginalPath() {
		// Without a stored original path, the rendered form is returned, for example
		// "${order/items}".
		if (originalPath == null) {
			return this.toPathString();
		}
		return this.originalPath;
	}

	/**
	 * Only text starting with '$' or '#' changes the flag; other text leaves the current flag as
	 * it is. A null argument throws NullPointerException.
	 */
	void setOriginalPath(String originalPath) {

		if (originalPath.startsWith(TEMP_VAR_FLAG)) {
			innerFlag = TEMP_VAR_FLAG;
		} else if (originalPath.startsWith(SYSTEM_VAR_FLAG)) {
			innerFlag = SYSTEM_VAR_FLAG;
		}
		this.originalPath = originalPath;
	}
	
	@Override
	public boolean equals(Object obj) {	
		if(obj==null || !(obj instanceof SDOPath)){
			return false;
		}
		// Compares only variableName and childPath; the flag and the original path
		// take no part.
		SDOPath other = (SDOPath) obj;
		return Objects.equals(variableName, other.variableName) && childPath.equals(other.childPath);
	}
	
	@Override
	public int hashCode() {
		// Matches equals: a null name hashes on the child path alone, so two paths that differ
		// only in flag land in the same bucket and are equal.
		return variableName==null?childPath.hashCode():variableName.hashCode()+childPath.hashCode();
	}
}
