/*
 * Receives each synchronised operation as an ESBOPEvent through its one callback, handleEvent.
 */
package com.fensalor.esb.base.resource.sync;

/**
 * 同步删除、停止等操作时的监听
 * 
 * 
 */
public interface IResourceOpListener {

	public void handleEvent(ESBOPEvent event);
}
