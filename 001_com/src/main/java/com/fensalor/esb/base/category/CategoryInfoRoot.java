/*
 * Top of a category tree; its empty id and name add no segment to built paths.
 */
package com.fensalor.esb.base.category;

/**</p>
 * 资源分类信息结构-根分类.</p>
 * 
 * 
 */
public class CategoryInfoRoot extends CategoryInfo {
	private static final long serialVersionUID = -8974935939338214786L;

	public CategoryInfoRoot() {
		super();
		setId("");
		setName("");
	}
}
