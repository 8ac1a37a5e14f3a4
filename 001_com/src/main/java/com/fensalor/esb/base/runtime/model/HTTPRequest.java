/*
 * Carries one web service call as a serializable value: identifiers, a one-way flag, the SOAP
 * version, HTTP headers and the raw body bytes. IWSAdapter.invoke takes it as input, and nothing
 * here validates or copies the fields.
 */
package com.fensalor.esb.base.runtime.model;

import java.io.Serializable;
import java.util.Properties;

public class HTTPRequest implements Serializable {

    /**
     * Fixed serial version, so instances serialized with another value will not deserialize.
     */
    private static final long serialVersionUID = 1339226040414335424L;

    private String wsId;

    private String originalServiceId;

    private String messageId;

    private boolean isOneWay;

    private String soapVersion;

    /**
     * Starts as an empty Properties, so the getter returns null only after setHttpHeader(null).
     */
    private Properties httpHeader = new Properties();

    /**
     * Raw body bytes, stored and returned by reference, so changes by a caller show through.
     */
    private byte[] data;

    public String getWsId() {
        return wsId;
    }

    public void setWsId(String wsId) {
        this.wsId = wsId;
    }

    public String getOriginalServiceId() {
        return originalServiceId;
    }

    public void setOriginalServiceId(String originalServiceId) {
        this.originalServiceId = originalServiceId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public boolean isOneWay() {
        return isOneWay;
    }

    public void setOneWay(boolean isOneWay) {
        this.isOneWay = isOneWay;
    }

    public String getSoapVersion() {
        return soapVersion;
    }

    public void setSoapVersion(String soapVersion) {
        this.soapVersion = soapVersion;
    }

    public Properties getHttpHeader() {
        return httpHeader;
    }

    /**
     * Replaces the whole header set by reference, and passing null discards the empty default.
     */
    public void setHttpHeader(Properties httpHeader) {
        this.httpHeader = httpHeader;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
