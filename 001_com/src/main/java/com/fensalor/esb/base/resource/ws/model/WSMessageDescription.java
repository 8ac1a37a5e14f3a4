/*
 * Describes a message as a lazily created Parts wrapper around a lazily created list of part
 * descriptions, so getParts().getPart() always yields a list to read or add to.
 */
package com.fensalor.esb.base.resource.ws.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "WSMessageDescription")
public class WSMessageDescription implements Serializable {
    private static final long serialVersionUID = 6667318291335743011L;
    private Parts parts;

    @XmlElement
    public Parts getParts() {
        if (parts == null) {
            parts = new Parts();
        }
        return parts;
    }

    public void setParts(Parts parts) {
        this.parts = parts;
    }

    /**
     * Parts has no setter for the list, so JAXB fills it while unmarshalling by adding to the list
     * that the getter returns.
     */
    public static class Parts implements Serializable {
        private static final long serialVersionUID = 1611841355601679607L;
        private List<WSPartDescription> part;

        @XmlElement
        public List<WSPartDescription> getPart() {
            if (part == null) {
                part = new ArrayList<WSPartDescription>();
            }
            return part;
        }
    }
}
