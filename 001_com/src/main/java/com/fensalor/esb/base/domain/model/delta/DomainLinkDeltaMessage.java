/*
 * Delta message that describes a link between domains through a source domain, a target domain and
 * a target agent, any of which may be null. Unlike the other delta messages, its toString reports
 * the ids of these objects instead of the inherited type, id and parent id, and skips each one
 * that is null. main builds a sample with all three set and prints it.
 */
package com.fensalor.esb.base.domain.model.delta;

import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;

/**
 * 域连接增量，标识域连接的增量信息
 */
public class DomainLinkDeltaMessage extends DeltaMessage {
    private static final long serialVersionUID = -5036943800247501497L;

    /** 域连接的源域 */
    private DomainInfo sourceDomainInfo;

    /** 域连接的目标域 */
    private DomainInfo targetDomainInfo;

    /** 域连接的目标代理 */
    private AgentInfo targetAgentInfo;

    public DomainInfo getSourceDomainInfo() {
        return sourceDomainInfo;
    }

    public void setSourceDomainInfo(DomainInfo sourceDomainInfo) {
        this.sourceDomainInfo = sourceDomainInfo;
    }

    public DomainInfo getTargetDomainInfo() {
        return targetDomainInfo;
    }

    public void setTargetDomainInfo(DomainInfo targetDomainInfo) {
        this.targetDomainInfo = targetDomainInfo;
    }

    public AgentInfo getTargetAgentInfo() {
        return targetAgentInfo;
    }

    public void setTargetAgentInfo(AgentInfo targetAgentInfo) {
        this.targetAgentInfo = targetAgentInfo;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("域连接增量消息：");
        // Each part is null-checked so that a partial link still prints; with only a source set,
        // the text is the label, the source id segment and the route.
        if (sourceDomainInfo != null) {
            sb.append("源域ID[" + sourceDomainInfo.getId() + "],");
        }
        if (targetDomainInfo != null) {
            sb.append("目标域ID[" + targetDomainInfo.getId() + "],");
        }
        if (targetAgentInfo != null) {
            sb.append("目标节点ID[" + targetAgentInfo.getId() + "],");
        }
        // The route always ends the text and prints as [] when empty.
        sb.append("消息经过的路由" + super.routeNames);

        return sb.toString();
    }

    public static void main(String[] args) {

        DomainLinkDeltaMessage message = new DomainLinkDeltaMessage();

        DomainInfo source = new DomainInfo();
        source.setId("src");

        DomainInfo target = new DomainInfo();
        target.setId("target");

        AgentInfo agent = new AgentInfo();
        agent.setId("agent");

        message.setSourceDomainInfo(source);
        message.setTargetAgentInfo(agent);
        message.setTargetDomainInfo(target);

        // main adds no route, so with these values the text shows src, target and agent in that
        // order, then an empty route [].
        System.out.println(message);
    }

}
