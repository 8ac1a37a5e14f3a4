/*
 * Cluster modes a resource can run in, with a case-insensitive lookup by name.
 */
package com.fensalor.esb.base.common.model;

import java.io.Serializable;

public enum ClusterAttribute implements Serializable{
	NONE, HOT_BACKUP, LOAD_BALANCE;
	
	public static ClusterAttribute valueOfIgnoreCase(String name){
		if(name == null){
			throw new IllegalArgumentException("Illegal ClusterAttribute Argument");
		}
		// "hot_backup" maps to HOT_BACKUP; an unknown name throws IllegalArgumentException from
		// Enum.valueOf.
		return Enum.valueOf(ClusterAttribute.class, name.toUpperCase());
	}
}
