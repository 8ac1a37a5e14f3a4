/*
 * Contract for objects whose string ID can be read and assigned.
 */
package com.fensalor.esb.base.common.model;

public interface IIDObject {
	public void setID(String id);
	public String getID();
}
