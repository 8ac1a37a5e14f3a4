/*
 * Applies node state and node info delta messages from the message queue to the in-memory global
 * domain model, then saves that model. handle reacts only to NodeInfoDeltaMessage. synDeltaMessage
 * dispatches on the delta type. RUNNING and STOPED set the state of the node whose id the message
 * carries. UPDATE copies the carried node's state, address, router and name onto the local node
 * with the same id. Each successful change ends with DomainOperator.writeGlobalDomainInfo; when no
 * local node matches, only a warning is logged and nothing is written.
 */
package com.fensalor.esb.domain.handler;

import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.NodeState;
import com.fensalor.esb.base.domain.model.ServerInfo;
import com.fensalor.esb.base.domain.model.delta.DeltaType;
import com.fensalor.esb.base.domain.model.delta.NodeInfoDeltaMessage;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.AMQMessageHandler;
import com.fensalor.esb.domain.DomainOperator;
import com.fensalor.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * 域节点同步变更信息处理。
 *
 */
public class NodeInfoMessageHandler extends AMQMessageHandler {

    /** 日志记录。 */
    private static final Logger logger = Logger.getLogger(NodeInfoMessageHandler.class
        .getName());

    /**
     * @see com.fensalor.esb.base.mq.AMQMessageHandler#handle(java.lang.Object)
     */
    @Override
    public void handle(Object obj) throws ESBException {
        // Any other object is ignored without a log entry.
        if (obj instanceof NodeInfoDeltaMessage) {
            NodeInfoDeltaMessage nodeStateDeltaMessage = (NodeInfoDeltaMessage) obj;
            synDeltaMessage(nodeStateDeltaMessage);
        }

    }

    /**
     * 同步域节点信息。
     */
    private void synDeltaMessage(NodeInfoDeltaMessage nodeStateDeltaMessage)
        throws ESBException {
        DeltaType deltaType = nodeStateDeltaMessage.getDeltaType();
        // A null delta type makes the enum switch throw NullPointerException; types other than the
        // three listed reach default and change nothing.
        switch (deltaType) {
            case RUNNING:
                updateNodeState(nodeStateDeltaMessage, NodeState.RUNNING);
                break;
            case STOPED:
                updateNodeState(nodeStateDeltaMessage, NodeState.STOPED);
                break;
            case UPDATE:
                updateNodeInfo(nodeStateDeltaMessage);
                break;
            default:
                break;
        }
    }

    /**
     * 设置节点的运行状态，根据发现自身节点而变化。
     *
     * @param nodeStateDeltaMessage
     * @param nodeState
     */
    private void updateNodeState(NodeInfoDeltaMessage nodeStateDeltaMessage,
        NodeState nodeState) throws ESBException {
        // The node is looked up by the message's own id, so a state message needs only that id and
        // no carried node info.
        AbstractNodeInfo nodeIfo = DomainOperator
            .findNodeByNodeId(nodeStateDeltaMessage.getId());
        if (nodeIfo != null) {
            nodeIfo.setState(nodeState);
            // The model is saved after every single state change, so the stored global domain info
            // matches memory; a missing node skips the save.
            DomainOperator.writeGlobalDomainInfo();
        } else {
            logger.warning("检索不到量信息ID "
                + nodeStateDeltaMessage.getId() + " 对应到域节点信息，未能更新当前域节点信息！");
        }
    }

    /**
     * 更新节点信息。
     * @param nodeStateDeltaMessage
     */
    private void updateNodeInfo(NodeInfoDeltaMessage nodeStateDeltaMessage)
        throws ESBException {
        // Unlike the state path, the target node is identified by the id inside the carried node
        // info; a message without node info throws NullPointerException at getId.
        AbstractNodeInfo remoteNodeInfo = nodeStateDeltaMessage.getNodeInfo();
        AbstractNodeInfo changedNodeInfo = DomainOperator
            .findNodeByNodeId(remoteNodeInfo.getId());
        if (changedNodeInfo != null) {
            // The local object is updated field by field rather than replaced, so every other
            // reference to it in the domain tree sees the new values.
            changedNodeInfo.setState(remoteNodeInfo.getState());
            changedNodeInfo.setIp(remoteNodeInfo.getIp());
            changedNodeInfo.setPort(remoteNodeInfo.getPort());
            changedNodeInfo.setRouterName(remoteNodeInfo.getRouterName());
            changedNodeInfo.setName(remoteNodeInfo.getName());
            // The center flag and domain settings are copied only when both sides are servers; for
            // agents only the shared fields above change.
            if ((changedNodeInfo instanceof ServerInfo)
                && (remoteNodeInfo instanceof ServerInfo)) {
                ServerInfo changedServerInfo = (ServerInfo) changedNodeInfo;
                ServerInfo remoteServerInfo = (ServerInfo) remoteNodeInfo;
                changedServerInfo.setCenter(remoteServerInfo.isCenter());
            	// The owning domain takes the domain name and manage-by-parent flag that
            	// updateAndForward adds to UPDATE deltas.
            	DomainInfo changedDomain = DomainOperator.findDomainByNodeId(changedNodeInfo.getId());
            	// The name is set only when it differs (StringUtils.equals treats two nulls as
            	// equal), while the manage flag is overwritten every time.
            	if(!StringUtils.equals(nodeStateDeltaMessage.getDomainName(), changedDomain.getName())){
            		changedDomain.setName(nodeStateDeltaMessage.getDomainName());
            	}
            	changedDomain.setManageByParent(nodeStateDeltaMessage.isManageByParent());
            }
            DomainOperator.writeGlobalDomainInfo();
        } else {
            logger.warning("检索不到量信息ID "
                + remoteNodeInfo.getId() + " 对应到域节点信息，未能更新当前域节点信息！");
        }
    }
}
