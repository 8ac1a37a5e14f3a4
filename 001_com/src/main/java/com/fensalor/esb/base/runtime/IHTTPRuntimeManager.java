/*
 * Declares one check on whether a manager URL and a load-balancer URL conflict, run before the
 * pair is stored.
 */
package com.fensalor.esb.base.runtime;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;

/**
 * The implementation is named only as a string.
 */
@ImplClass(className = "com.fensalor.esb.runtime.common.HTTPRuntimeManager")
public interface IHTTPRuntimeManager {

    /**
     * 添加数据到数据库之前判断外部端口是否冲突；
     * 
     * @param httpManagerURL
     * @param httpLBURL
     * @return
     */
    public boolean isURLConflict(String httpManagerURL, String httpLBURL) throws ESBException;
}
