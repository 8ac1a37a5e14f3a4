/*
 * A mutable pair of an int value and an int position.
 */
package com.fensalor.esb.base.resource.scheduler.model;

class ValueSet {
	public int value;

	public int pos;
}
