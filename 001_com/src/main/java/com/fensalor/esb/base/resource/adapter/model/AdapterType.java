/*
 * Enumerates adapter kinds; K3Cloud is the single constant declared.
 */
package com.fensalor.esb.base.resource.adapter.model;

public enum AdapterType {

	/**
	 * 金蝶云
	 */
	K3Cloud
}
