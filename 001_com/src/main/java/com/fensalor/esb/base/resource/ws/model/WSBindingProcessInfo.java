/*
 * A JAXB-mapped, serializable pair of strings that names a binding process by ID and name, with
 * plain getters and setters and no other behavior.
 */
package com.fensalor.esb.base.resource.ws.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ws-binding-process-info")
public class WSBindingProcessInfo implements Serializable {
    private static final long serialVersionUID = -690097729946259932L;
    /**
     * Both values start null. JAXB leaves a null property out of the XML rather than writing an
     * empty element, and reading such XML leaves the field null.
     */
    private String bindingProcessId;
    private String bindingProcessName;

    /**
     * bindingProcessId
     *
     * @return the bindingProcessId
     */
    @XmlElement(name = "bindingProcessId")
    public String getBindingProcessId() {
        return bindingProcessId;
    }

    /**
     * @param bindingProcessId
     *            the bindingProcessId to set
     */
    public void setBindingProcessId(String bindingProcessId) {
        this.bindingProcessId = bindingProcessId;
    }

    /**
     * bindingProcessName
     *
     * @return the bindingProcessName
     */
    @XmlElement(name = "bindingProcessName")
    public String getBindingProcessName() {
        return bindingProcessName;
    }

    /**
     * @param bindingProcessName
     *            the bindingProcessName to set
     */
    public void setBindingProcessName(String bindingProcessName) {
        this.bindingProcessName = bindingProcessName;
    }
}
