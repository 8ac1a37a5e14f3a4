/*
 * Describes one web service operation for XML binding: its name, a bind ID, a message flow ID and
 * name, and input, output and fault message descriptions. Only the input is created on demand;
 * output and fault stay null until set.
 */
package com.fensalor.esb.base.resource.ws.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "WSOperationDescription")
public class WSOperationDescription implements Serializable {
    private static final long serialVersionUID = 8582997839802144725L;
    private String operationName;

    private String bindID;

    private String messageFlowID;

    private String messageFlowName;

    private WSMessageDescription input;

    private WSMessageDescription output;

    private WSMessageDescription fault;

    @XmlElement
    public String getMessageFlowName() {
        return messageFlowName;
    }

    public void setMessageFlowName(String messageFlowName) {
        this.messageFlowName = messageFlowName;
    }

    @XmlElement
    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    @XmlElement
    public String getBindID() {
        return bindID;
    }

    public void setBindID(String bindID) {
        this.bindID = bindID;
    }

    @XmlElement
    public String getMessageFlowID() {
        return messageFlowID;
    }

    public void setMessageFlowID(String messageFlowID) {
        this.messageFlowID = messageFlowID;
    }

    /**
     * Creating the input here means every marshalled operation carries an input element, even an
     * empty one.
     */
    @XmlElement
    public WSMessageDescription getInput() {
        if (input == null)
            input = new WSMessageDescription();
        return input;
    }

    public void setInput(WSMessageDescription input) {
        this.input = input;
    }

    /**
     * Returns null when no output was set. JAXB then leaves the element out, and callers must
     * check for null before using it. The fault getter behaves the same way.
     */
    @XmlElement
    public WSMessageDescription getOutput() {
        return output;
    }

    public void setOutput(WSMessageDescription output) {
        this.output = output;
    }

    @XmlElement
    public WSMessageDescription getFault() {
        return fault;
    }

    public void setFault(WSMessageDescription fault) {
        this.fault = fault;
    }

}
