/*
 * Delta message that reports a change in a node's state, holding the changed node and its product
 * type. For UPDATE deltas it also carries a domain name and whether the domain is managed by its
 * parent. toString always prints the type, product type and route. It adds the node's name and id
 * when a node is set, and adds the two domain fields only when the type is UPDATE.
 */
package com.fensalor.esb.base.domain.model.delta;

import com.fensalor.esb.base.domain.model.AbstractNodeInfo;
import com.fensalor.esb.base.product.ProductType;

/**
 * 节点状态信息的变化的增量信息
 */
public class NodeInfoDeltaMessage extends DeltaMessage {
    private static final long serialVersionUID = -3115342717913514503L;
    /** 产生变更的节点 */
    private AbstractNodeInfo nodeInfo;
    /** 产生变更的节点的类型 */
    private ProductType productType;

    // 用于更新域时的信息
    /** 域名 */
    private String domainName;
    /** 存放是否被父域管理 */
    private boolean manageByParent;

    public AbstractNodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public void setNodeInfo(AbstractNodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public boolean isManageByParent() {
        return manageByParent;
    }

    public void setManageByParent(boolean manageByParent) {
        this.manageByParent = manageByParent;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("节点状态变化的增量信息：");
        sb.append("增量类型[" + super.deltaType + "],");
        if (nodeInfo != null) {
            // Printed as name(id); for example, a node named A with id 1 gives A(1) inside the
            // brackets.
            sb.append("节点[" + nodeInfo.getName() + "(" + nodeInfo.getId() + ")],");
        }
        sb.append("产品类型[" + productType + "],");
        // The domain name and the parent-management flag only apply to UPDATE, so other types omit
        // them; the flag otherwise stays at its default of false.
        if (super.deltaType == DeltaType.UPDATE) {
            sb.append("域名[" + domainName + "],");
            sb.append("被上级管理[" + manageByParent + "],");
        }
        sb.append("消息经过的路由" + super.routeNames);
        return sb.toString();
    }
}
