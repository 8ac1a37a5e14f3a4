/*
 * Holds one HTTP load-balancing entry: the inherited client ID, business ID and business type,
 * plus the path to reach inside the ESB. equals and hashCode both use exactly these four values,
 * so two entries with the same four values compare equal and hash alike.
 */
package com.fensalor.esb.base.lb;

import com.fensalor.esb.base.constant.BusinessType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * HTTP负载均衡设置信息
 */
public class HTTPLoadBalancerInfo extends LoadBalancerInfo {

    private static final long serialVersionUID = 7290634902311976437L;

    /** 最终要在esb中访问的路径 */
    private String destPath;

    /**
     * 
     * 构造函数，type为业务类型
     */
    public HTTPLoadBalancerInfo(int clientId, String businessId, BusinessType type, String destPath) {
        super(clientId, businessId, type);
        this.destPath = destPath;
    }
    
    /**
     * 
     * 构造函数，type为业务类型
     */
    public HTTPLoadBalancerInfo(int clientId, String businessId, BusinessType type) {
        // With this constructor destPath stays null. EqualsBuilder treats two nulls as equal, so
        // this entry matches only another entry for the same client, business and type whose path
        // is also null.
        super(clientId, businessId, type);
    }
    
    /**
     * 获得最终要在esb中访问的路径
     */
    public String getDestPath() {
        return destPath;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields, in the same order, as equals, so equal entries always get
        // equal hash codes.
        return new HashCodeBuilder(17, 37).append(clientId).append(businessId).append(type).append(destPath)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match, rather than instanceof, keeps equals symmetric: an instance of any
        // subclass never equals a plain HTTPLoadBalancerInfo.
        if (getClass() != obj.getClass()) {
            return false;
        }
        HTTPLoadBalancerInfo rhs = (HTTPLoadBalancerInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(clientId, rhs.clientId);
        builder.append(businessId, rhs.businessId);
        builder.append(type, rhs.type);
        builder.append(destPath, rhs.destPath);
        return builder.isEquals();
    }

}
