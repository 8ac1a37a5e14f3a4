/*
 * Contract for objects with an int version that can be set, read or advanced.
 */
package com.fensalor.esb.base.common.model;

public interface IVersionObject {
	public void increaseVersion();
	
	public void setVersion(int version);
	public int getVersion();
}
