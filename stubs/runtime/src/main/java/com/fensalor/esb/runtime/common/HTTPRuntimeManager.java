/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime.common;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.runtime.IHTTPRuntimeManager;

/**
 * Asked on a standalone server (HTTPManager) whether a process's HTTP path is taken by another
 * process on this runtime server. The stand-in runs no process's HTTP entry, so it binds no path
 * and none conflicts.
 */
public class HTTPRuntimeManager implements IHTTPRuntimeManager {

    public boolean isURLConflict(String httpManagerURL, String httpLBURL) throws ESBException {
        return false;
    }
}
