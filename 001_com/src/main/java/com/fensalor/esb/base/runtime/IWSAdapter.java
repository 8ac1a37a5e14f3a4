/*
 * Declares the entry point that turns an HTTPRequest for a published web service into an
 * HTTPResponse.
 */
package com.fensalor.esb.base.runtime;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.runtime.model.HTTPRequest;
import com.fensalor.esb.base.runtime.model.HTTPResponse;

/**
 * invoke declares no checked exception, so none can propagate through it.
 */
@ImplClass(className="com.fensalor.esb.runtime.ws.soapbinding.adapter.http.WSAdapter")
public interface IWSAdapter {
    /**
     * 发布的webservcie被调用；
     * 
     * @param request
     * @return
     */
    public HTTPResponse invoke(HTTPRequest request);
}
