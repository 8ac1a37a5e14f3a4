/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime.ws.soapbinding.adapter.http;

import com.fensalor.esb.base.runtime.IWSAdapter;
import com.fensalor.esb.base.runtime.model.HTTPRequest;
import com.fensalor.esb.base.runtime.model.HTTPResponse;
import com.fensalor.esb.runtime.ws.WSRuntimeManager;

import java.io.UnsupportedEncodingException;

/**
 * A call of a web service that the control centre relays to this runtime server. The stand-in runs
 * no web-service engine, so it answers 503 for a web service deployed here and 404 for any other.
 */
public class WSAdapter implements IWSAdapter {

    public HTTPResponse invoke(HTTPRequest request) {
        HTTPResponse response = new HTTPResponse();
        String message;
        if (WSRuntimeManager.getInstance().isDeployed(request.getWsId())) {
            response.setStatusCode(503);
            message = "Web service " + request.getWsId() + " is deployed on the runtime server stand-in, which runs no web service";
        } else {
            response.setStatusCode(404);
            message = "Web service " + request.getWsId() + " is not deployed on this runtime server";
        }
        response.getHttpHeader().setProperty("Content-Type", "text/plain; charset=UTF-8");
        try {
            response.setData(message.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return response;
    }
}
