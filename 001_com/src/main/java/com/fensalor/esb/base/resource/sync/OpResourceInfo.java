/*
 * Describes what a synchronised operation acts on: an id, name and type, a flag that tells a
 * resource from a node, and an optional map of extra properties. The map is bound for XML through
 * OtherPropertyMapAdapter on its getter, so it is written as a list of key and value entries.
 */
package com.fensalor.esb.base.resource.sync;

import com.fensalor.esb.base.resource.sync.mapconvertor.OtherPropertyMapAdapter;

import java.util.HashMap;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class OpResourceInfo {

	private String resID;

	private String resName;

	private String resType;

	// 是否为资源，false的情况是节点，用于同步节点操作
	private boolean isRes;

	private HashMap<String, Object> otherProperties;

	public OpResourceInfo() {

	}

	public OpResourceInfo(String resID, String resName, String resType,
			boolean isRes) {
		this.resID = resID;
		this.resName = resName;
		this.resType = resType;
		this.isRes = isRes;
	}

	public String getResID() {
		return resID;
	}

	public String getResName() {
		return resName;
	}

	public String getResType() {
		return resType;
	}

	public void setResID(String resID) {
		this.resID = resID;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public void setOtherProperties(HashMap<String, Object> otherProperties) {
		this.otherProperties = otherProperties;
	}

	@XmlJavaTypeAdapter(OtherPropertyMapAdapter.class)
	public HashMap<String, Object> getOtherProperties() {
		return otherProperties;
	}

	/**
	 * Returns null both when no map exists yet and when the key is absent, so a caller cannot tell
	 * these cases apart.
	 */
	public Object getOtherProperty(String key) {
		if (otherProperties == null) {
			return null;
		}
		return otherProperties.get(key);
	}

	/**
	 * The map is created on first write, so an object built with the no-argument constructor can
	 * take properties without setOtherProperties being called first.
	 */
	public void setOtherProperty(String key, Object value) {
		if (otherProperties == null) {
			otherProperties = new HashMap<String, Object>();
		}
		otherProperties.put(key, value);
	}

	public boolean getIsRes() {
		return isRes;
	}

	public void setIsRes(boolean isRes) {
		this.isRes = isRes;
	}

}
