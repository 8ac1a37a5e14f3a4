/*
 * Exposes an event's source, its prior value and its action name.
 */
package com.fensalor.esb.base.resource.sync;

public interface IResourceEvent {

	public Object getSource();

	public Object getOldValue();

	public String getAction();
}
