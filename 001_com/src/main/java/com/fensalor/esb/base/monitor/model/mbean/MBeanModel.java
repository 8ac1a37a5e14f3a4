/*
 * Names one MBean by its object name and lists the attributes to read from it.
 */
package com.fensalor.esb.base.monitor.model.mbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An MBean to read: its object name and the attributes wanted (by name).
 */
public class MBeanModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectName;

    /**
     * Starts as an empty, mutable ArrayList, so callers can add through getAttributes without
     * setting a list first; setAttributes swaps in the caller's list without copying.
     */
    private List<MBeanAttribute> attributes = new ArrayList<MBeanAttribute>();

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public List<MBeanAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<MBeanAttribute> attributes) {
        this.attributes = attributes;
    }
}
