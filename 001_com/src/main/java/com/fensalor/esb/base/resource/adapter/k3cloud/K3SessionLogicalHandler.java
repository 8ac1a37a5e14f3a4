/*
 * Keeps a session across JAX-WS calls by capturing cookies from responses and replaying them on
 * later requests. When the context holds response headers, each Set-Cookie value is cut to its
 * part before the first semicolon, the parts are joined with semicolons into one string, and the
 * result is stored in both the instance field and the static field. Otherwise the instance's
 * stored cookie is put into the request headers, creating the header map if the context has none.
 * A request carries a cookie only after this same instance has handled a response with Set-Cookie.
 */
package com.fensalor.esb.base.resource.adapter.k3cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.handler.LogicalHandler;
import javax.xml.ws.handler.LogicalMessageContext;
import javax.xml.ws.handler.MessageContext;

import org.apache.cxf.jaxws.handler.logical.LogicalMessageContextImpl;

public class K3SessionLogicalHandler implements LogicalHandler<LogicalMessageContext> {

	/**
	 * Static, so it holds the cookie from the last response of any handler instance. Requests
	 * use the cookie stored on their own handler instance.
	 */
	public static volatile List<String> http_headers_cookie = null;

	private volatile List<String> sessionCookie = null;

	@Override
	public boolean handleMessage(LogicalMessageContext context) {
		// This cast ties the handler to CXF; a context from another JAX-WS runtime would throw
		// ClassCastException.
		LogicalMessageContextImpl messageContext = (LogicalMessageContextImpl) context;

		if (messageContext.get("javax.xml.ws.http.response.headers") != null) {
			Map<String, List<String>> header = (Map<String, List<String>>) messageContext
					.get("javax.xml.ws.http.response.headers");
			List<String> ls = header.get("Set-Cookie");
			List<String> result = new ArrayList<String>();
			if (ls != null) {
				StringBuilder builder = new StringBuilder();
				for (String cookie : ls) {
					// Only the first segment survives, dropping attributes such as Path: values
					// a=1; Path=/ and b=2 build a=1;b=2; and then a=1;b=2 after the trim below.
					String[] cookies = cookie.split(";");
					if (cookies != null && cookies.length > 0) {
						String first = cookies[0];
						builder.append(first).append(";");
					}
				}
				if (builder.length() > 0) {
					// Removes the semicolon appended after the last cookie.
					builder.deleteCharAt(builder.length() - 1);
				}
				result.add(builder.toString());
				sessionCookie = result;
				http_headers_cookie = result;
			}
		} else if (messageContext.get("javax.xml.ws.http.request.headers") != null && sessionCookie != null) {
			Map<String, List<String>> header = (Map<String, List<String>>) messageContext
					.get("javax.xml.ws.http.request.headers");
			// Replaces any cookie entry already present in the request header map.
			header.put("cookie", sessionCookie);
		} else if (messageContext.get("javax.xml.ws.http.request.headers") == null && sessionCookie != null) {
			Map<String, List<String>> header = new HashMap<String, List<String>>();
			header.put("cookie", sessionCookie);
			messageContext.put("javax.xml.ws.http.request.headers", header);
		}

		return true;
	}

	@Override
	public boolean handleFault(LogicalMessageContext context) {
		// Returning false stops further handlers from processing the fault.
		return false;
	}

	@Override
	public void close(MessageContext context) {
	}

}
