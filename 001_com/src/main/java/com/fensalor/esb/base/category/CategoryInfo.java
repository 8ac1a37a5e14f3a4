/*
 * Holds one node of a resource category tree: an id, a name, child nodes keyed by id, a parent
 * link, extra string attributes and the resources filed under the node. getCategoryInfo walks down
 * from this node along a colon-separated chain of child ids. getPath and getNamePath walk up the
 * parent links to build such a chain from ids or names. The slash variants only swap the colons
 * for slashes.
 */
package com.fensalor.esb.base.category;

import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.mq.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**</p>
 * 资源分类信息结构.</p>
 * 
 * 
 */
public class CategoryInfo implements Serializable {
	private static final long serialVersionUID = -5408001340904445098L;

	private String id;
	private String name;

	private CategoryInfo parent;
	private Map<String, CategoryInfo> children;
	private Map<String, String> extAttributes;
	private List<ResourceInfo> resources;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CategoryInfo getParent() {
		return parent;
	}

	public void setParent(CategoryInfo parent) {
		this.parent = parent;
	}

	public Map<String, CategoryInfo> getChildren() {
		// Created on first read, so getCategoryInfo and callers can search or add to a leaf
		// without a null check; after setChildren(null) the next call creates a fresh empty map.
		if (children == null) {
			children = new HashMap<String, CategoryInfo>();
		}
		return children;
	}

	public void setChildren(Map<String, CategoryInfo> children) {
		this.children = children;
	}

	public Map<String, String> getExtAttributes() {
		// Unlike the children map and the resource list, this is not created on demand and stays
		// null until set.
		return extAttributes;
	}

	public void setExtAttributes(Map<String, String> extAttributes) {
		this.extAttributes = extAttributes;
	}

	public List<ResourceInfo> getResourceInfos() {
		if (resources == null) {
			resources = new ArrayList<ResourceInfo>();
		}
		return resources;
	}

	public void setResourceInfos(List<ResourceInfo> resources) {
		this.resources = resources;
	}

	/**
	 * 
	 * @param path 分类id按":"连接的路径
	 * @return CategoryInfo
	 */
	public CategoryInfo getCategoryInfo(String path) {
		// path must not be null; segments that are empty or only spaces are skipped, so "" or ":"
		// returns this node and "a::b" resolves like "a:b"; any missing segment ends the walk with
		// null.
		String[] ids = path.split(":");
		CategoryInfo parent = this;
		for (String id : ids) {
			if (!id.trim().equals("")) {
				CategoryInfo category = parent.getChildren().get(id);
				if (category == null) {
					return null;
				}
				parent = category;
			}
		}
		return parent;
	}

	/**
	 * get the resource full path,but don't include resource name
	 * 
	 * @return
	 */
	public String getPath() {
		// A node without a parent yields an empty path, so the top node never shows up as a
		// segment of its own.
		if (getParent() == null) {
			return "";
		}
		String path = this.id;
		CategoryInfo tmp = parent;
		while (tmp != null) {
			// Ancestors with a null or empty id are skipped. Trace for root(id "") > a > b: b
			// starts with "b", a makes it "a:b", root adds nothing, and "a:b" is returned.
			path = StringUtil.isNullOrEmpty(tmp.id) ? path : tmp.id + ":"
					+ path;
			if (tmp.getParent() == null) {
				return path;
			}
			tmp = tmp.getParent();
		}
		return path;

	}

	/**
	 * get the category name path, names joined by ":"
	 * 
	 * @return
	 */
	public String getNamePath() {
		if (getParent() == null) {
			return "";
		}
		String namePath = this.name;
		CategoryInfo tmp = parent;
		while (tmp != null) {
			namePath = StringUtil.isNullOrEmpty(tmp.name) ? namePath : tmp.name
					+ ":" + namePath;
			if (tmp.getParent() == null) {
				return namePath;
			}
			tmp = tmp.getParent();
		}
		return namePath;

	}
	
	public String getPathInstead() {
		return replaceChar(getPath(), ":", "/");
	}

	public String getNamePathInstead() {
		return replaceChar(getNamePath(), ":", "/");
	}
	
	 private static String replaceChar(String src, String regex, String replacement) {
		if (!StringUtils.isEmpty(src)) {
			// replaceAll takes a regex, but ":" has no special meaning in one, so "a:b" becomes
			// "a/b".
			return src.replaceAll(regex, replacement);
			
		} 
		return src;
		
	}

}
