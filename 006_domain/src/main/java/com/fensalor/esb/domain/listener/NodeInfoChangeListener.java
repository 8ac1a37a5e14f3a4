/*
 * Turns routing connection events received over JMS into node status changes. Only an
 * ObjectMessage whose payload is a RoutingConnectionEvent is handled, and anything else is dropped
 * silently. The event's destination router name is looked up as a node, and NodeInfoChangeHelper
 * then sends a RUNNING or STOPED delta for that node.
 */
package com.fensalor.esb.domain.listener;

import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.delta.DeltaType;
import com.fensalor.esb.domain.DomainOperator;
import com.fensalor.logging.Logger;
import com.fensalor.mq.routing.RoutingConnectionEvent;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * 路由连接事件的订阅者，根据连接状态发送节点变更消息
 */
public class NodeInfoChangeListener implements MessageListener {

    private static final Logger logger=Logger.getLogger(NodeInfoChangeListener.class.getName());

    /**
     * Runs once per delivered message and never throws: every failure is logged and swallowed.
     */
    @Override
    public void onMessage(Message message) {
        try{
            // 解析获得订阅到的信息
            if(message instanceof ObjectMessage){
                ObjectMessage objectMessage=(ObjectMessage)message;
                if(objectMessage.getObject() instanceof RoutingConnectionEvent){
                    RoutingConnectionEvent event=(RoutingConnectionEvent)objectMessage.getObject();
                    String remoteRouterName=event.getDestination();
                    // A router name that matches no known node gives null, and the event is then
                    // ignored with no delta sent.
                    AbstractNodeInfo nodeInfo=DomainOperator.findNodeByRouterName(remoteRouterName);
                    if(nodeInfo != null){
                        // A connected event marks the node RUNNING; a disconnect marks it STOPED.
                        if(event.isConnected() == true){
                            NodeInfoChangeHelper.createAndSendDeltaMessage(nodeInfo,DeltaType.RUNNING);
                        }
                        else{
                            NodeInfoChangeHelper.createAndSendDeltaMessage(nodeInfo,DeltaType.STOPED);
                        }
                    }
                }
            }
        }
        catch(Exception e){
            // Any exception from reading the payload, the lookup or the send is logged here, so
            // the listener keeps receiving later messages.
            logger.error("IAMQManager获取异常！",e);
        }
    }
}
