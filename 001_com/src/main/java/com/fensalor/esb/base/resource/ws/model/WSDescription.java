/*
 * Models a web service description for XML binding: an address, a namespace, a map of XSD entries
 * keyed by string, and a wrapper that holds the list of operation descriptions. The map and the
 * operation list are created eagerly and the wrapper lazily. As a result the getters return live,
 * non-null containers that callers fill in place.
 */
package com.fensalor.esb.base.resource.ws.model;

import com.fensalor.esb.base.common.model.jaxb.MapValuesAdapter;
import com.fensalor.esb.base.util.xml.JAXBUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "WSDescription")
public class WSDescription implements Serializable {
    private static final long serialVersionUID = 4626119843282872248L;

    private String address;

    private String namespace;

    /**
     * The map is converted through MapValuesAdapter for XML. There is no setter, so callers change
     * it only through the map that getXsds returns.
     */
    @XmlJavaTypeAdapter(MapValuesAdapter.class)
    private Map<String, String> xsds = new HashMap<String, String>();

    private Operations operations;

    @XmlElement
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @XmlElement
    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public Map<String, String> getXsds() {
        return xsds;
    }

    /**
     * Creating the wrapper on first read means marshalling emits an operations element even when
     * no operation was added.
     */
    @XmlElement
    public Operations getOperations() {
        if (operations == null) {
            operations = new Operations();
        }
        return operations;
    }

    public void setOperations(Operations operations) {
        this.operations = operations;
    }

    /**
     * Wraps the list so the XML nests the repeated operation elements inside a single operations
     * element. The getter recreates the list if setOperation was given null.
     */
    public static class Operations implements Serializable {
        private static final long serialVersionUID = -382546648850937704L;
        private List<WSOperationDescription> operation = new ArrayList<WSOperationDescription>();

        @XmlElement
        public List<WSOperationDescription> getOperation() {
            if (operation == null) {
                operation = new ArrayList<WSOperationDescription>();
            }
            return operation;
        }

        public void setOperation(List<WSOperationDescription> operation) {
            this.operation = operation;
        }

    }

    /**
     * Puts one entry in the map and prints the marshalled XML. Because marshalling calls
     * getOperations, the output also holds an empty operations element.
     */
    public static void main(String[] args) throws JAXBException {
        WSDescription ws = new WSDescription();
        ws.getXsds().put("test", "test");
        System.out.println(JAXBUtil.marshToXmlBinding(WSDescription.class, ws));
    }
}
