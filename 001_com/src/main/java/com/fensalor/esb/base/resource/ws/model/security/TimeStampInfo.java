/*
 * Serializable JAXB bean rooted at timeStampInfo that holds a time-to-live number and a
 * milliseconds flag.
 */
package com.fensalor.esb.base.resource.ws.model.security;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "timeStampInfo")
public class TimeStampInfo implements Serializable{
    /**
     * 序列号
     */
    private static final long serialVersionUID = 6125932886622346750L;
    /**
     * 创建偏移
     */
    private int timeToLive;
    /**
     * 是否毫秒
     */
    private boolean milliseconds;

    /**
     * An int that defaults to 0 when the element is absent; no unit conversion or range check
     * happens here.
     */
    @XmlElement(name = "timeToLive")
    public int getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * The element name starts with a capital M, and XML element matching is case-sensitive.
     */
    @XmlElement(name = "Milliseconds")
    public boolean isMilliseconds() {
        return milliseconds;
    }

    public void setMilliseconds(boolean milliseconds) {
        this.milliseconds = milliseconds;
    }
}
