package com.fensalor.esb.base.runtime.debug.command.impl;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One message flow loaded in the runtime (element of RunningMFListResult.messageFlows): its id
 * and name.
 */
@XmlRootElement(name = "MessageFlowInfo")
public class MessageFlowInfo {

    private String id;

    private String name;

    @XmlElement(name = "id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @XmlElement(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
