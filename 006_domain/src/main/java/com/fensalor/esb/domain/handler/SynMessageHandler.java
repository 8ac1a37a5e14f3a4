/*
 * Handles both halves of the global domain synchronisation exchange. A SynRequestMessage is
 * answered with a SynResponseMessage built from the local domain and node and sent to the
 * requester's response route, unless the request came from this node. A SynResponseMessage is
 * merged into the local global domain tree while holding a lock on the DomainService class. An
 * agent is merged into the matching local node. A server is merged into the matching local domain,
 * or, when that domain is unknown locally, the local tree is grafted into the remote domain's
 * children. In both cases the result of getDomainRoot becomes the new global domain info and is
 * written out.
 */
package com.fensalor.esb.domain.handler;

import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.ServerInfo;
import com.fensalor.esb.base.domain.model.syn.SynRequestMessage;
import com.fensalor.esb.base.domain.model.syn.SynResponseMessage;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.AMQMessageHandler;
import com.fensalor.esb.domain.DomainOperator;
import com.fensalor.esb.domain.DomainService;
import com.fensalor.logging.Logger;

import java.util.List;

/**
 * 全局域信息同步请求处理类。
 *
 */
public class SynMessageHandler extends AMQMessageHandler {

    /**
     * The Logger.<br>
     */
    private static final Logger logger = Logger.getLogger(SynMessageHandler.class.getName());

    /**
     * @see com.fensalor.esb.base.mq.AMQMessageHandler#handle(java.lang.Object)
     */
    @Override
    public void handle(Object obj) throws ESBException {
        if (obj instanceof SynRequestMessage) {
            SynRequestMessage requestMessage = (SynRequestMessage)obj;
            // The local domain is read before the self check because it is the content of any
            // response.
            DomainInfo domainInfo = DomainService.getInstance().getLocalDomainInfo();

            logger.debug("接收到信息，消息来源：" + requestMessage.getResponseRouteName());
            // The local node id is compared with the request's domain id; a match means the
            // request is this node's own, and no reply is sent.
            if(!DomainService.getInstance().getLocalNodeInfo().getId().equals(requestMessage.getRequestDomainID())) {
                SynResponseMessage message = MessageFactory.createSynResponseMessage(domainInfo,
                    DomainService.getInstance().getLocalNodeInfo());
                DomainService.getInstance().getAMQMessageManager().
                    sendMessage(message, requestMessage.getResponseRouteName());
                logger.debug("往" + requestMessage.getResponseRouteName() + "发送信息");
            } else {
                logger.debug("消息发送方与接收方是同一节点，无需返回信息");
            }
        } else if (obj instanceof SynResponseMessage) {
            // Locking on DomainService.class makes the merge, the root reset and the write one
            // step per response; only other code that locks the same class object is excluded.
            synchronized (DomainService.class) {
                SynResponseMessage response = (SynResponseMessage)obj;
                DomainInfo remoteDomain = DomainOperator.findDomainByDomainId(
                	response.getDomain(), response.getDomainId());
                // The responding node is searched only inside the domain carried by the response;
                // if it is not found, remoteNodeInfo is null and getRouterName in the log line
                // throws NullPointerException.
                AbstractNodeInfo remoteNodeInfo = DomainOperator.
                	findNodeByNodeId(remoteDomain, response.getServerID());

                logger.info("节点返回:" + response.getServerID() + "--->" + remoteNodeInfo.getRouterName());
                // The node's concrete type chooses the merge: an agent updates a single node, a
                // server updates a whole domain.
                if (remoteNodeInfo instanceof AgentInfo) {
                	DomainInfo localNodeGlobalDomainInfo = DomainService.getInstance().getGlobalDomainInfo();
                    AbstractNodeInfo localNodeInfo = DomainOperator.
                    	findNodeByNodeId(localNodeGlobalDomainInfo, response.getServerID());
                    // An agent that is unknown locally is not added; the response then only leads
                    // to the root reset and write below.
                    if (localNodeInfo != null) {
                    	DomainOperator.updateNodeFromUpdateNode((AgentInfo)localNodeInfo, (AgentInfo)remoteNodeInfo);
                    }
                } else if (remoteNodeInfo instanceof ServerInfo) {
                	DomainInfo localNodeGlobalDomainInfo = DomainService.getInstance().getGlobalDomainInfo();
                    DomainInfo localDomainInfo = DomainOperator
                        .findDomainByDomainId(localNodeGlobalDomainInfo, response.getDomainId());
                    if (localDomainInfo == null) {
                    	//本地未找到该域时，沿本地域及其上级域查找远程域的同名子域，并以本地域替换之
                        localNodeGlobalDomainInfo = DomainService.getInstance().getGlobalDomainInfo();
                        List<DomainInfo> child = remoteDomain.getChildrenDomains();
                        boolean find = false;
                        // Example: local domain C has parent B, whose parent is A. If the remote
                        // domain's children contain B's id, C is tried first, then B matches, the
                        // remote child is replaced by the local B object and the loop stops. If no
                        // ancestor matches, the loop ends when getParentDomain returns null and
                        // nothing changes.
                        while (localNodeGlobalDomainInfo != null) {
                            for (DomainInfo remoteChildDomain : child) {
                                if (localNodeGlobalDomainInfo.getId().equals(remoteChildDomain.getId())) {
                                	// The loop breaks straight after removing, so the for-each
                                	// never advances over a list it may just have changed.
                                	remoteDomain.removeChildDomain(remoteChildDomain);
                                	remoteDomain.addChildDomain(localNodeGlobalDomainInfo);
                                    find = true;
                                    break;
                                }
                            }
                            if (!find) {
                            	localNodeGlobalDomainInfo = localNodeGlobalDomainInfo.getParentDomain();
                            } else {
                                break;
                            }
                        }
                    } else {
                        DomainOperator.updateDomainFromUpdateDomain(localDomainInfo, remoteDomain);
                    }
                } else {
                    logger.error("全局域同步消息错误");
                }
                // The global info is read again because the branches above may have hung the local
                // tree under a remote domain; whatever getDomainRoot returns for it replaces the
                // stored global info.
                DomainInfo localNodeGlobalDomainInfo = DomainService.getInstance().getGlobalDomainInfo();
                DomainInfo globalDomainInfo = DomainOperator.getDomainRoot(localNodeGlobalDomainInfo);
                DomainService.getInstance().setGlobalDomainInfo(globalDomainInfo);
                // The write happens inside the lock, so no other response can run between setting
                // and saving.
                DomainOperator.writeGlobalDomainInfo();
            }
        }
    }
}
