package com.fensalor.esb.base.sr;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.model.agent.AgentInfo;

import java.util.List;

/**
 * Agent对象的维护程序；
 * 
 * 
 */
@ImplClass(className = "com.fensalor.esb.sr.agent.AgentManagerImpl", 
    aopListener="com.fensalor.esb.sr.listener.SRAopListener")
public interface AgentManager {

    /**
     * 向SR中注册一个Agent
     * 
     * @param agent
     * @throws SRException
     */
    public void registerAgent(AgentInfo agent) throws SRException;

    /**
     * 更新Agent
     * 
     * @param agent
     * @throws SRException
     */
    public void updateAgent(AgentInfo agent) throws SRException;

    /**
     * Agent向SR中取消注册
     * 
     * @param agentId
     * @throws SRException
     */
    public void removeAgent(String agentId) throws SRException;

    /**
     * 获取指定Agent
     * 
     * @param agentId
     * @return
     * @throws SRException
     */
    public AgentInfo getAgent(String agentId) throws SRException;

    /**
     * 查询所有的Agent
     * 
     * @param routerName
     * @return
     * @throws SRException
     */
    public List<AgentInfo> getAgentList(String routerName) throws SRException;
}
