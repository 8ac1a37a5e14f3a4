/*
 * Declares one check that takes a protocol and a URL and returns whether that URL conflicts, or
 * throws ESBException.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;

@ImplClass(className = "com.fensalor.esb.control.manager.HTTPManager")
public interface IHTTPControlManager {
	boolean isURLConflict(String protocol, String url) throws ESBException;
}
