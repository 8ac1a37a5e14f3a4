/*
 * Models a tree in which each branch has a name, child branches and the items directly under it.
 * Children are appended through addBranch and addItem, which keep insertion order and accept
 * duplicates.
 */
package com.fensalor.esb.base.resource.adapter.opc.model.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "OPCBranchInfo")
public class OPCBranchInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String branchName;

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	/**
	 * Recursive child list; getBranchs returns the live list, so callers can also change it
	 * directly.
	 */
	private List<OPCBranchInfo> branchs = new ArrayList<OPCBranchInfo>();

	public List<OPCBranchInfo> getBranchs() {
		return branchs;
	}

	public void addBranch(OPCBranchInfo branch) {
		this.branchs.add(branch);
	}

	private List<OPCItemInfo> items = new ArrayList<OPCItemInfo>();

	public List<OPCItemInfo> getItems() {
		return items;
	}

	public void addItem(OPCItemInfo item) {
		this.items.add(item);
	}

}
