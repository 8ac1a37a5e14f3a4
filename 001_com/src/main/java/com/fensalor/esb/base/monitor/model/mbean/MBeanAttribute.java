package com.fensalor.esb.base.monitor.model.mbean;

import java.io.Serializable;

/**
 * One MBean attribute: its name, the class name of its value and the value as text.
 */
public class MBeanAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /** 值的类名, e.g. java.lang.Integer */
    private String type;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
