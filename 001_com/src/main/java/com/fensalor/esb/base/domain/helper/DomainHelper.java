/*
 * Static queries over a tree of DomainInfo objects, where each domain may hold one ServerInfo, a
 * list of AgentInfo nodes, child domains and a link to its parent. The find methods walk
 * depth-first from the given domain, checking the current domain before descending into its
 * children in list order, and return the first hit or null. The neighbour methods look only one
 * level around a domain: its agents, the servers of its direct children and its parent's server.
 * getDomainRoot and isParent climb parent links instead, while routerNameMapNodeState fills a
 * caller-supplied map for a whole subtree. No state is kept between calls.
 */
package com.fensalor.esb.base.domain.helper;

import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.domain.model.AgentInfo;
import com.fensalor.esb.base.domain.model.DomainInfo;
import com.fensalor.esb.base.domain.model.NodeState;
import com.fensalor.esb.base.domain.model.ServerInfo;
import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.lang.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 域助手工具类
 * 
 */
public class DomainHelper {
    
    /**
     * 按照路由名称，找到对应的域。
     * 
     * @param domainInfo
     *            这个节点，及其子节点的路由名称(routername)不唯一
     * @param routerName
     *            路由名称
     * @return 如果找不到，返回null。
     */
    public static DomainInfo findDomainByRouterName(DomainInfo domainInfo, String routerName) {

        // The server is matched first. A server whose router name is an empty string is skipped,
        // and a null name passes this test but can never equal routerName. domainInfo and
        // routerName must both be non-null, since both are dereferenced.
        if (domainInfo.getServerInfo() != null && !"".equals(domainInfo.getServerInfo().getRouterName())) {
            String serverRouterName = domainInfo.getServerInfo().getRouterName();
            if (routerName.equals(serverRouterName)) {
                domainInfo.getServerInfo().getRouterName();
                return domainInfo;
            }
            
        }
        // Agents are matched next, and a hit returns the enclosing domain rather than the agent,
        // so callers get the domain that hosts the named node.
        List<AgentInfo> agents = domainInfo.getAgents();
        if (agents != null && !agents.isEmpty()) {
            for (AgentInfo agentInfo : agents) {
                if (routerName.equals(agentInfo.getRouterName())) {
                    return domainInfo;
                }
            }
        }

        // Children are searched in list order, depth-first. Router names need not be unique, so
        // the first match in this pre-order walk wins over any later or deeper one.
        List<DomainInfo> childrenDomainInfo = domainInfo.getChildrenDomains();
        if (childrenDomainInfo != null && !childrenDomainInfo.isEmpty()) {
            for (DomainInfo childDomainInfo : childrenDomainInfo) {
                DomainInfo targetDomainInfo = findDomainByRouterName(childDomainInfo, routerName);
                if (targetDomainInfo != null) {
                    return targetDomainInfo;
                }
            }
        }

        return null;
    }
    
    /**
     * 按照域id，找到对应的域。
     * 
     * @param domainInfo
     *            这个节点，及其子节点的路由名称(routername)不唯一
     * @param domainId
     *            域的id
     * @return 如果找不到，返回null。
     */
    public static DomainInfo findDomainByDomainId(DomainInfo domainInfo, String domainId) {

        // A null tree or a null or empty id gives null without walking anything.
        if (domainInfo == null || StringUtil.isNullOrEmpty(domainId)) {
            return null;
        }

        if (domainId.equals(domainInfo.getId())) {
            return domainInfo;
        }

        List<DomainInfo> childrenDomainInfo = domainInfo.getChildrenDomains();
        if (childrenDomainInfo != null && !childrenDomainInfo.isEmpty()) {
            for (DomainInfo childDomainInfo : childrenDomainInfo) {
                // Each child's id is dereferenced directly, so every child domain must have a
                // non-null id. The recursive call then checks the child again before searching its
                // descendants.
                if (childDomainInfo.getId().equals(domainId)) {
                    return childDomainInfo;
                }
                DomainInfo targetDomainInfo = findDomainByDomainId(childDomainInfo, domainId);
                    if (targetDomainInfo != null) {
                        return targetDomainInfo;
                    }
            }
        }

        return null;

    }

    /**
     * 按照路由名称，找到对应的节点。
     * 
     * @param domainInfo
     *            这个节点，及其子节点的路由名称(routername)不唯一
     * @param routerName
     *            路由名称
     * @return 如果找不到，返回null。
     */
    public static AbstractNodeInfo findNodeByRouterName(DomainInfo domainInfo, String routerName) {

        // This is the same walk as findDomainByRouterName, but it returns the matching node
        // itself: the ServerInfo for a server hit, or the AgentInfo for an agent hit.
        if (domainInfo.getServerInfo() != null && !"".equals(domainInfo.getServerInfo().getRouterName())) {
            String serverRouterName = domainInfo.getServerInfo().getRouterName();
            if (routerName.equals(serverRouterName)) {
                domainInfo.getServerInfo().getRouterName();
                return domainInfo.getServerInfo();
            }
            
        }
        List<AgentInfo> agents = domainInfo.getAgents();
        if (agents != null && !agents.isEmpty()) {
            for (AgentInfo agentInfo : agents) {
                if (routerName.equals(agentInfo.getRouterName())) {
                    return agentInfo;
                }
            }
        }

        List<DomainInfo> childrenDomainInfo = domainInfo.getChildrenDomains();
        if (childrenDomainInfo != null && !childrenDomainInfo.isEmpty()) {
            for (DomainInfo childDomainInfo : childrenDomainInfo) {
                // The first non-null result from any subtree ends the search.
                AbstractNodeInfo targetNodeInfo = findNodeByRouterName(childDomainInfo, routerName);
                if (targetNodeInfo != null) {
                    return targetNodeInfo;
                }
            }
        }

        return null;
    }

    /**
     * 获取和这个服务器节点的域，相连的路由名称。
     * <p>
     * 这些相连的路由名称包括后代Agent的路由名称，子域的路由名称，父域的路由名称。
     * 
     * @param domainInfo
     *            这个域不能为null，且Server的id不为空。
     * 
     * @return 相连Node的路由名称的集合。这个集合不会为null.
     */
    public static List<String> getRouteNamesAroundDomain(DomainInfo domainInfo) {

        // The list is built in a fixed order: agents, then child servers, then the parent's
        // server. Only direct children are examined, and duplicates or null router names are added
        // as they come. Example: two agents, three children of which one has no server, and a
        // parent with a server give 2 + 2 + 1 = 5 names.
        List<String> routeNames = new ArrayList<String>();

        List<AgentInfo> agents = domainInfo.getAgents();
        if (agents != null && !agents.isEmpty()) {
            for (AgentInfo agentInfo : agents) {
                routeNames.add(agentInfo.getRouterName());
            }
        }

        List<DomainInfo> childrenDomainInfo = domainInfo.getChildrenDomains();
        if (childrenDomainInfo != null && !childrenDomainInfo.isEmpty()) {
            for (DomainInfo childDomainInfo : childrenDomainInfo) {
                if (childDomainInfo.getServerInfo() != null) {
                    routeNames.add(childDomainInfo.getServerInfo().getRouterName());
                }
            }
        }
        // The parent's server counts only when both the parent and its server exist, so a root
        // domain adds nothing here.
        if (domainInfo.getParentDomain() != null && domainInfo.getParentDomain().getServerInfo() != null) {
            routeNames.add(domainInfo.getParentDomain().getServerInfo().getRouterName());
        }

        return routeNames;
    }

    /**
     * 获取node周围的路由名称集合
     * 
     * @param localDomain
     *            域信息
     * @param node
     *            服务器节点
     * @return 节点周围的路由名称集合。这个集合不会为null.
     */
    public static List<String> getRouteNamesAroundNode(DomainInfo localDomain, AbstractNodeInfo node) {

        List<String> ls = new ArrayList<String>();

        // A server sees its whole neighbourhood, while an agent sees only the server of its
        // domain. Any other node type gets an empty list. localDomain should be the domain that
        // holds the node.
        if (node instanceof ServerInfo) {
            ls = getRouteNamesAroundDomain(localDomain);
        } else if (node instanceof AgentInfo) {
            // An agent whose domain has no server gets an empty list.
            if (localDomain.getServerInfo() != null) {
                ls.add(localDomain.getServerInfo().getRouterName());
            }

        }

        return ls;
    }

    /**
     * 获取与这个域的服务器节点相连的域的Id的集合。
     * <p>
     * 包括孩子域，父域，代理节点对应的域
     * 
     * @param domainInfo
     *            这个域不能为null，且Server的id不为空
     * @return 相连的域id的集合，集合不会为null。
     */
    public static List<String> getDomainIdAroundDomain(DomainInfo domainInfo) {

        // The values collected are node ids, not the ids of the domains themselves. They are each
        // agent's id, then each direct child's server id, then the parent's server id, in that
        // order.
        List<String> domainIds = new ArrayList<String>();

        List<AgentInfo> agents = domainInfo.getAgents();
        if (agents != null && !agents.isEmpty()) {
            for (AgentInfo agentInfo : agents) {
                domainIds.add(agentInfo.getId());
            }
        }

        List<DomainInfo> childrenDomainInfo = domainInfo.getChildrenDomains();
        if (childrenDomainInfo != null && !childrenDomainInfo.isEmpty()) {
            for (DomainInfo childDomainInfo : childrenDomainInfo) {
                if (childDomainInfo.getServerInfo() != null) {
                    domainIds.add(childDomainInfo.getServerInfo().getId());
                }

            }
        }
        if (domainInfo.getParentDomain() != null && domainInfo.getParentDomain().getServerInfo() != null) {
            domainIds.add(domainInfo.getParentDomain().getServerInfo().getId());
        }

        return domainIds;
    }

    /**
     * 根据节点id，找到相应的节点(包括代理节点和服务器节点)，预计这个节点必定存在的。
     * 
     * @param domainInfo
     *            域信息。
     * @param nodeId
     *            节点id。
     * @return 返回服务器节点或者代理节点。找不到就返回null。
     */
    public static AbstractNodeInfo findNodeByNodeId(DomainInfo domainInfo, String nodeId) {
        if (domainInfo == null) {
            return null;
        }

        // Servers are looked up across the whole tree before any agent. A server with this id
        // anywhere therefore wins over an agent with the same id, and a miss costs two full
        // traversals.
        AbstractNodeInfo nodeInfo = findServerByNodeId(domainInfo, nodeId);
        if (nodeInfo != null) {
            return nodeInfo;
        }

        return findAgentByNodeId(domainInfo, nodeId);
    }

    /**
     * 根据服务器节点id，预计这个服务器节点必定存在的。
     * 
     * @param domainInfo
     *            域信息
     * @param nodeId
     *            服务器节点id。
     * @return 返回对应的服务器节点。找不到就返回null。
     */
    public static ServerInfo findServerByNodeId(DomainInfo domainInfo, String nodeId) {
        if (domainInfo == null) {
            return null;
        }

        // nodeId must be non-null, because it is dereferenced whenever the domain has a server. A
        // domain without a server is simply passed through to its children.
        if (domainInfo.getServerInfo() != null) {
            String serverId = domainInfo.getServerInfo().getId();
            if (nodeId.equals(serverId)) {
                return domainInfo.getServerInfo();
            }
        }

        List<DomainInfo> childrenDomainInfo = domainInfo.getChildrenDomains();
        if (childrenDomainInfo != null && !childrenDomainInfo.isEmpty()) {
            for (DomainInfo childDomainInfo : childrenDomainInfo) {
                ServerInfo serverInfo = findServerByNodeId(childDomainInfo, nodeId);
                if (serverInfo != null) {
                    return serverInfo;
                }
            }
        }

        return null;
    }

    /**
     * 按照代理节点id，找到对应的代理节点。
     * 
     * @param domainInfo
     *            域信息
     * @param nodeId
     *            代理节点id。
     * @return 返回相应的代理节点。找不到返回null。
     */
    public static AgentInfo findAgentByNodeId(DomainInfo domainInfo, String nodeId) {
        if (domainInfo == null) {
            return null;
        }

        // This domain's agents are checked before any child domain, in list order. nodeId must be
        // non-null once any agent is present.
        List<AgentInfo> agents = domainInfo.getAgents();
        if (agents != null && !agents.isEmpty()) {
            for (AgentInfo agentInfo : agents) {
                if (nodeId.equals(agentInfo.getId())) {
                    return agentInfo;
                }
            }
        }

        List<DomainInfo> childrenDomainInfo = domainInfo.getChildrenDomains();
        if (childrenDomainInfo != null && !childrenDomainInfo.isEmpty()) {
            for (DomainInfo childDomainInfo : childrenDomainInfo) {
                AgentInfo agentInfo = findAgentByNodeId(childDomainInfo, nodeId);
                if (agentInfo != null) {
                    return agentInfo;
                }
            }
        }

        return null;
    }

    /**
     * 找到domainInfo所在的树，跟。 如果domainInfo为null，则直接返回null。
     * 
     * @return 返回domainInfo所在的树，跟。
     */
    public static DomainInfo getDomainRoot(DomainInfo domainInfo) {
        // The loop stops at the first domain whose parent is null and returns it, so a domain with
        // no parent is its own root.
        DomainInfo root = domainInfo;
        while (root != null && root.getParentDomain() != null) {
            root = root.getParentDomain();
        }

        return root;
    }
    /**
     * 根据ServerNodeid 查找 DomainInfo
     * 深度遍历
     */
    public static DomainInfo findDomainByServerId(DomainInfo domainInfo, String serverNodeId) {
        if (domainInfo == null || StringUtil.isNullOrEmpty(serverNodeId)) {
            return null;
        }
        // Only the server id is compared here, never agent ids or the domain's own id.
        if (domainInfo.getServerInfo() != null && serverNodeId.equals(domainInfo.getServerInfo().getId())) {
            return domainInfo;
        }
        List<DomainInfo> childrenDomainInfo = domainInfo.getChildrenDomains();
        if (childrenDomainInfo != null && !childrenDomainInfo.isEmpty()) {
            for (DomainInfo childDomainInfo : childrenDomainInfo) {
                DomainInfo targetDomainInfo = findDomainByServerId(childDomainInfo, serverNodeId);
                if (targetDomainInfo != null) {
                    return targetDomainInfo;
                }
            }
        }
        return null;
    }
    
    /**
     * 根据NodeId 查找 DomainInfo
     * 深度遍历
     */
    public static DomainInfo findDomainByNodeId(DomainInfo domainInfo, String nodeId) {
        if (domainInfo == null || StringUtil.isNullOrEmpty(nodeId)) {
            return null;
        }
        if (domainInfo.getServerInfo() != null && nodeId.equals(domainInfo.getServerInfo().getId())) {
            return domainInfo;
        }
        // getAgents() is dereferenced without a null check here, so this domain's agent list must
        // be non-null. A match on either the server id or an agent id returns the hosting domain.
        if(!domainInfo.getAgents().isEmpty()) {
            for(AgentInfo agentInfo : domainInfo.getAgents()) {
                if(nodeId.equals(agentInfo.getId())) {
                    return domainInfo;
                }
            }
        }
        List<DomainInfo> childrenDomainInfo = domainInfo.getChildrenDomains();
        if (childrenDomainInfo != null && !childrenDomainInfo.isEmpty()) {
            for (DomainInfo childDomainInfo : childrenDomainInfo) {
                DomainInfo targetDomainInfo = findDomainByNodeId(childDomainInfo, nodeId);
                if (targetDomainInfo != null) {
                    return targetDomainInfo;
                }
            }
        }
        return null;
    }

    /**
     * 判断id 是否是参数domainInfo 的子节点(Agent 节点或者是域节点)
     */
    public static boolean isChild(DomainInfo domainInfo, String id) {
        if (domainInfo == null || StringUtil.isNullOrEmpty(id)) {
            return false;
        }
        boolean isChild = false;
        List<AgentInfo> agents = domainInfo.getAgents();
        // The agent list, the child list and each child's server are used without null checks, so
        // all must be non-null. The domain's own id and its server are never compared, so passing
        // its own id gives false unless a descendant shares it.
        for (AgentInfo agentInfo : agents) {
            if (id.equals(agentInfo.getId())) {
                return true;
            }
        }
        List<DomainInfo> children = domainInfo.getChildrenDomains();
        for (DomainInfo temp : children) {
            // A child counts when either its domain id or its server's id matches; otherwise its
            // whole subtree is searched. Example: root R has child C holding agent A. isChild(R,
            // "A") fails at R's agents and at C's ids, then the recursive call finds A among C's
            // agents and returns true.
            if (id.equals(temp.getId()) || id.equals(temp.getServerInfo().getId())) {
                return true;
            }
            isChild = isChild(temp, id);
            if (isChild) {
                return isChild;
            }
        }
        return isChild;
    }

    /**
     * 判断domainInfo的父节点中是否存在id为domainID的节点
     */
    public static boolean isParent(DomainInfo domainInfo, String domainID) {
        if (domainInfo == null || StringUtil.isNullOrEmpty(domainID)) {
            return false;
        }
        boolean isParent = false;
        // Only ancestors are compared, because the walk moves up before the first check, so the
        // domain's own id never counts. Example: in the chain A, parent of B, parent of C,
        // isParent(C, "A") is true after two steps, while isParent(C, "C") is false.
        DomainInfo temp = domainInfo;
        while (temp.getParentDomain() != null) {
            temp = temp.getParentDomain();
            if (domainID.equals(temp.getId())) {
                isParent = true;
                break;
            }
        }
        return isParent;
    }
    
    /**
     * 基于一个域，生成一个路由名称与节点状态的映射表。
     * 
     * @param domainInfo
     *            不能为null.
     * @param stateMap
     *            不能为null。
     */
    public static void routerNameMapNodeState(DomainInfo domainInfo, Map<String,NodeState> stateMap) {
        // Both arguments are rejected with an exception rather than a quiet return, since the map
        // is filled in place and is the method's only output.
        if(domainInfo == null || stateMap == null) {
            throw new ESBRuntimeException(ExceptionCode.BASE_SYSTEM, "存在null参数。");
        }
        
        ServerInfo serverInfo = domainInfo.getServerInfo();
        // The flag starts false, so a domain without a server marks all its agents UNREACHABLE.
        boolean isRunning = false;
        if(serverInfo != null) {
            // The server's own state is stored as it is. put replaces any earlier entry for the
            // same router name, so with duplicate names the last node visited wins.
            stateMap.put(serverInfo.getRouterName(), serverInfo.getState());
            isRunning = (serverInfo.getState() == NodeState.RUNNING);
        }

        List<AgentInfo> agentInfos = domainInfo.getAgents();
        // The agent and child lists are used without null checks, so both must be non-null.
        if(!agentInfos.isEmpty()) {
            for(AgentInfo agentInfo:agentInfos) {
                // An agent's own state is used only while its domain's server is RUNNING; for a
                // server in any other state, the agent is recorded as UNREACHABLE.
                NodeState state = isRunning ? agentInfo.getState() : NodeState.UNREACHABLE;
                stateMap.put(agentInfo.getRouterName(), state);
            }
        }
        
        List<DomainInfo> childrenDomain = domainInfo.getChildrenDomains();
        if(!childrenDomain.isEmpty()) {
            for(DomainInfo childDomain : childrenDomain) {
                // Each child domain is judged by its own server, not by this one. A RUNNING child
                // server keeps its agents' states even when this domain's server is not RUNNING.
                routerNameMapNodeState(childDomain, stateMap);
            }
        }
    }

}
