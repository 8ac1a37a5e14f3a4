/*
 * Collects upgrade results for one kind of resource. Callers fill the two maps through the
 * getters, and LinkedHashMap keeps the entries in the order they were added.
 */
package com.fensalor.esb.upgrade.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一类资源的升级统计：名称，以及成功和失败的条目（键为条目名，值为其路径或别名）。
 */
public class StatInfo {

	private String name;

	private Map<String, Object> success = new LinkedHashMap<String, Object>();

	private Map<String, Object> fails = new LinkedHashMap<String, Object>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, Object> getSuccess() {
		return success;
	}

	public Map<String, Object> getFails() {
		return fails;
	}
}
