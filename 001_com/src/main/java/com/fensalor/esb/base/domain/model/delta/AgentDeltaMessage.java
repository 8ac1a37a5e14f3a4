/*
 * Delta message announcing a change to one agent, carrying the AgentInfo alongside the change
 * type, ids and route inherited from DeltaMessage. toString builds a one-line log summary from
 * those inherited fields, and main prints a sample.
 */
package com.fensalor.esb.base.domain.model.delta;

import com.fensalor.esb.base.domain.model.AgentInfo;

/**
 * 代理增量，标识代理的增量信息
 */
public class AgentDeltaMessage extends DeltaMessage {
    private static final long serialVersionUID = -1629596300376943098L;

    private AgentInfo agentInfo;

    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    public void setAgentInfo(AgentInfo agentInfo) {
        this.agentInfo = agentInfo;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("代理增量消息：");
        sb.append("增量类型[" + super.deltaType + "],");
        sb.append("父域ID[" + super.parentId + "],");
        sb.append("代理ID[" + super.id + "],");
        // The route prints in List form, so main's sample gives [ESB_Server, ESB_Server_7888];
        // agentInfo and nodeIds are not printed.
        sb.append("消息经过的路由" + super.routeNames);
        
        return sb.toString();
    }
    
    public static void main(String[] args) {
        AgentDeltaMessage message = new AgentDeltaMessage();
        message.setParentId("parentId");
        message.setId("agent");
        message.setDeltaType(DeltaType.ADD_AGENT);
        message.getRouteNames().add("ESB_Server");
        message.getRouteNames().add("ESB_Server_7888");
        
        System.out.println(message.toString());
        
    }
    
}
