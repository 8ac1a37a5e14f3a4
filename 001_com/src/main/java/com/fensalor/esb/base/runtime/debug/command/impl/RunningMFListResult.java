/*
 * Holds a list of MessageFlowInfo entries as a JAXB-bound debug message tagged with command code
 * 2.
 */
package com.fensalor.esb.base.runtime.debug.command.impl;

import com.fensalor.esb.base.runtime.debug.command.DebugCommand;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 获取加载到环境中的所有的消息流程的运行信息；
 * 
 */
@XmlRootElement(name = "RunningMFListResult")
@DebugCommand(2)
public class RunningMFListResult {
    
    /**
     * JAXB reads this getter, so the list is written as MessageFlows elements.
     */
    @XmlElement(name = "MessageFlows")
    public List<MessageFlowInfo> getMessageFlows(){
        return messageFlows;
    }

    public void setMessageFlows(List<MessageFlowInfo> messageFlows){
        this.messageFlows = messageFlows;
    }

    /**
     * Starts null, and the getter returns it unchanged until a list is set.
     */
    private List<MessageFlowInfo> messageFlows;

}
