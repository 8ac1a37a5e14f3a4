/*
 * Serializable abstract base for load-balancing entries, holding the client ID, business ID and
 * business type. The fields are protected so the HTTP and socket subclasses can read them directly
 * in their equals and hashCode.
 */
package com.fensalor.esb.base.lb;

import com.fensalor.esb.base.constant.BusinessType;

import java.io.Serializable;

/**
 * 负载均衡配置信息虚基类
 * 
 */
public abstract class LoadBalancerInfo implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay readable only while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 指定的代理服务器地址ID */
    protected int clientId;

    /** 业务ID */
    protected String businessId;

    /** 业务类型 */
    protected BusinessType type;

    /**
     * 构造函数
     * 
     * @param clientId
     *            指定的代理服务器地址ID
     * @param businessId
     *            业务ID
     * @param type
     *            业务类型
     */
    public LoadBalancerInfo(int clientId, String businessId, BusinessType type) {
        this.clientId = clientId;
        this.businessId = businessId;
        this.type = type;
    }
    
    public int getClientId() {
        return clientId;
    }

    /**
     * The setters change fields that subclass hashCode reads. Mutating an entry while it sits in a
     * hash-based collection would leave it in the wrong bucket.
     */
    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }
    
    public BusinessType getType() {
        return type;
    }

    public void setType(BusinessType type) {
        this.type = type;
    }
    
    @Override
    public String toString() {
        // HTTPLoadBalancerInfo does not override this, so its printed form omits destPath.
        return "LoadBalancerInfo [clientId=" + clientId + ", businessId=" + businessId + ", type=" + type + "]";
    }
}
