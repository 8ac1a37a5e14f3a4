package com.fensalor.esb.base.runtime.model;

import java.io.Serializable;
import java.util.Properties;

/**
 * The answer of a runtime server to an HTTPRequest (IWSAdapter.invoke): HTTP status code,
 * headers and body. This is Serializable, so every field must stay serializable.
 */
public class HTTPResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /** HTTP状态码, 200 unless set */
    private int statusCode = 200;

    private Properties httpHeader = new Properties();

    private byte[] data;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Properties getHttpHeader() {
        return httpHeader;
    }

    public void setHttpHeader(Properties httpHeader) {
        this.httpHeader = httpHeader;
    }

    /**
     * The array is returned as-is, so a caller's changes show through.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
