/*
 * The two run states a process can be in: started or stopped.
 */
package com.fensalor.esb.base.resource.process.model.common;

public enum ProcessState {
	STARTED, STOPED
}
