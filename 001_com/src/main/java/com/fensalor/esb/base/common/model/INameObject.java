/*
 * Contract for objects whose name can be read and assigned.
 */
package com.fensalor.esb.base.common.model;

public interface INameObject {
	public void setName(String name);
	public String getName();
}
