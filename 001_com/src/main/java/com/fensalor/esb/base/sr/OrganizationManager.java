package com.fensalor.esb.base.sr;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.model.auth.org.Organization;
import com.fensalor.esb.base.sr.model.ws.ServiceStatus;

import java.util.List;
import java.util.Map;

/**
 * Organization层级对象的管理接口,同时包含了对组织机构权限的接口
 * 
 * 
 */
@ImplClass(className = "com.fensalor.esb.sr.auth.org.OrganizationManagerImpl", 
    aopListener="com.fensalor.esb.sr.listener.SRAopListener")
public interface OrganizationManager {

    /**
     * 在SR端创建一个组织机构实例
     * 
     * @param organization
     * @throws SRException
     */
    public void addOrganization(Organization organization) throws SRException;

    /**
     * 更新组织机构信息
     * 
     * @param organization
     * @throws SRException
     */
    public void updateOrganization(Organization organization) throws SRException;

    /**
     * 在SR端移除一个指定的组织机构实例
     * 
     * @param orgId
     * @throws SRException
     */
    public void removeOrganization(String orgId) throws SRException;

    /**
     * 在SR端移除一个指定组织机构及其子机构，当在ROOT节点执行改操作时将清空组织机构
     * 
     * @param orgId
     * @throws SRException
     */
    public void removeOrganizationAndChildren(String orgId) throws SRException;

    /**
     * 获取ROOT节点对象
     * 
     * @return
     * @throws SRException
     */
    public Organization getRoot() throws SRException;

    /**
     * 获取orgId节点的所有子节点id
     * 
     * @param orgId
     * @return
     * @throws SRException
     */
    public List<String> listChildrenId(String orgId) throws SRException;

    /**
     * 获取指定的组织机构信息
     * 
     * @param orgId
     * @return
     * @throws SRException
     */
    public Organization getOrganization(String orgId) throws SRException;

    /**
     * 通过orgId节点指定状态过滤服务列表
     * 
     * @param orgId
     * @param status
     * @return
     * @throws SRException
     */
    public List<String> listService(String orgId, ServiceStatus status) throws SRException;

    /**
     * 获取orgId的子机构对象
     * 
     * @param orgId
     * @return
     * @throws SRException
     */
    public List<Organization> getChildrenInfos(String orgId) throws SRException;

    /**
     * 获取结构的全路径
     * 
     * @param orgId
     * @return
     * @throws SRException
     */
    public String getFullPathById(String orgId) throws SRException;

    /**
     * 获取指定机构的名称;
     * 
     * @param orgId
     * @return
     * @throws SRException
     */
    public String getOrganizatioinName(String orgId) throws SRException;

    /**
     * 交换两个组织机构节点的顺序；
     * 
     * @param orgId1
     * @param orgId2
     */
    public void exchangeIndexes(String orgId1, String orgId2) throws SRException;

    /**
     * 查询指定深度的所有组织机构；
     * 
     * @param depth
     * @return
     * @throws SRException
     */
    public Map<String, List<Organization>> listOrgByDeep(int depth) throws SRException;
}
