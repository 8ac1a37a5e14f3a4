package com.fensalor.esb.base.runtime.debug.command.impl;

import com.fensalor.esb.base.runtime.debug.command.DebugCommand;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * It is logic class and the object of this class will be instance, so it need to XML transform.
 * 
 */
@XmlRootElement(name = "GetVariableResponse")
@DebugCommand(9)
public class GetVariableResponse {

    /**
     * JAXB binds through this getter and its setter; the private field stays unmapped, so it isn't
     * written twice.
     */
    @XmlElement(name="childs")
    public List<ChildVariable> getChilds() {
        return childs;
    }

    @XmlElement(name="expression")
    public String getExpression() {
        return expression;
    }

    public void setChilds(List<ChildVariable> childs) {
        this.childs = childs;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * This is null until set; no default list is created here.
     */
    private List<ChildVariable> childs;

    private String expression;

}
