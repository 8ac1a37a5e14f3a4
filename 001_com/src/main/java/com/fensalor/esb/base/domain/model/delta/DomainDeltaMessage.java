/*
 * Delta message for a domain-level change that carries the affected DomainInfo with the inherited
 * type, ids and route. The class is also a JAXB root element. toString labels the inherited id as
 * the sub-domain id, and main prints a sample.
 */
package com.fensalor.esb.base.domain.model.delta;

import com.fensalor.esb.base.domain.model.DomainInfo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 域增量，标识域增量信息
 */
@XmlRootElement
public class DomainDeltaMessage extends DeltaMessage {

    private static final long serialVersionUID = -8802996672092788723L;

    private DomainInfo domainInfo;

    public DomainInfo getDomainInfo() {
        return domainInfo;
    }

    public void setDomainInfo(DomainInfo domainInfo) {
        this.domainInfo = domainInfo;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("域增量消息：");
        sb.append("增量类型[" + super.deltaType + "],");
        sb.append("父域ID[" + super.parentId + "],");
        // id is shown as the sub-domain and parentId as its parent; domainInfo and nodeIds are
        // left out of the text.
        sb.append("子域ID[" + super.id + "],");
        sb.append("消息经过的路由" + super.routeNames);
                
        return sb.toString();
    }
    
    public static void main(String[] args) {
        DomainDeltaMessage message = new DomainDeltaMessage();
        message.setParentId("parentId");
        message.setId("subDomainId");
        message.setDeltaType(DeltaType.ADD_PARENT_DOMAIN);
        message.getRouteNames().add("ESB_Server");
        message.getRouteNames().add("ESB_Server_7888");
        
        System.out.println(message.toString());
        
    }
}
