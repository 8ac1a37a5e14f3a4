/*
 * Pairs a root OPCBranchInfo tree with a map of OPCItemInfo entries keyed by string.
 */
package com.fensalor.esb.base.resource.adapter.opc.model.item;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class OPCServerItemsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private OPCBranchInfo branchInfo;

	/**
	 * A TreeMap keeps keys in sorted order; setItemsMap can swap in any Map and drop that
	 * ordering.
	 */
	private Map<String, OPCItemInfo> itemsMap = new TreeMap<String, OPCItemInfo>();

	public Map<String, OPCItemInfo> getItemsMap() {
		return itemsMap;
	}

	public void setItemsMap(Map<String, OPCItemInfo> itemsMap) {
		this.itemsMap = itemsMap;
	}

	public OPCBranchInfo getBranchInfo() {
		return branchInfo;
	}

	public void setBranchInfo(OPCBranchInfo branchInfo) {
		this.branchInfo = branchInfo;
	}
}
