package com.fensalor.esb.base.runtime.debug.command.impl;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One child of a variable evaluated by the debugger (element of GetVariableResponse.childs):
 * its name and its value as text.
 */
@XmlRootElement(name = "ChildVariable")
public class ChildVariable {

    private String name;

    private String value;

    @XmlElement(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement(name = "value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
