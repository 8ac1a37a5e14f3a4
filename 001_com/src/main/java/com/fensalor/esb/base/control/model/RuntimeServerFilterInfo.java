/*
 * Holds a serializable runtime server filter: an all flag that defaults to false, and a map from
 * Integer key to RuntimeServerInfo that starts empty.
 */
package com.fensalor.esb.base.control.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RuntimeServerFilterInfo implements Serializable {
	private static final long serialVersionUID = 3124530256008095256L;
	private boolean all;
	private Map<Integer, RuntimeServerInfo> infos = new HashMap<>();
	
	public Map<Integer, RuntimeServerInfo> getInfos() {
		return infos;
	}
	/**
	 * Stores the given map itself with no null check, so a null passed here comes back from
	 * getInfos.
	 */
	public void setInfos(Map<Integer, RuntimeServerInfo> infos) {
		this.infos = infos;
	}
	public boolean isAll() {
		return all;
	}
	public void setAll(boolean all) {
		this.all = all;
	}
}
