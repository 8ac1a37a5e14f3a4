/*
 * Lets IResourceOpListener instances register and unregister for resource operation events.
 */
package com.fensalor.esb.base.resource.sync;

public interface IResourceEventEmitter {

	public void addResourceListener(IResourceOpListener listener);

	public void removeResourceListener(IResourceOpListener listener);
}
