/*
 * Holds one socket load-balancing entry: the inherited client ID, business ID and type, plus
 * destination port, source port and a socket address. Its three constructors fill progressively
 * fewer fields: unset ports stay 0 and an unset address stays null. equals and hashCode cover all
 * six fields, so entries for the same business built by different constructors are equal only if
 * the omitted fields also match.
 */
package com.fensalor.esb.base.lb;

import com.fensalor.esb.base.constant.BusinessType;

import java.net.InetSocketAddress;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * socket负载均衡设置信息
 */
public class SocketLoadBalancerInfo extends LoadBalancerInfo {

    /**
     * Changing this value breaks deserialization of previously stored instances.
     */
    private static final long serialVersionUID = 3484961122264218439L;

    /** 目标端口号 */
    private int destPort;

    /** 源端口号 */
    private int sourcePort;
    
    /** 定位地址 */
    private InetSocketAddress address;

    /**
     * 
     * @param clientId
     *            指定的代理服务器地址ID
     * @param businessId
     *            业务ID
     * @param type
     *            业务类型
     * @param destPort
     *            目标端口号
     * @param sourcePort
     *            源端口号
     * @param address
     *            定位地址
     */
    public SocketLoadBalancerInfo(int clientId, String businessId, BusinessType type, int destPort, int sourcePort, InetSocketAddress address) {
        super(clientId, businessId, type);
        this.destPort = destPort;
        this.sourcePort = sourcePort;
        this.address = address;
    }
    
    /**
     * address stays null here, so this entry equals only entries whose address is also null.
     */
    public SocketLoadBalancerInfo(int clientId, String businessId, BusinessType type, int destPort, int sourcePort) {
        super(clientId, businessId, type);
        this.destPort = destPort;
        this.sourcePort = sourcePort;
    }
    
    /**
     * Both ports default to 0 and address to null. For example, this entry never equals one built
     * with sourcePort 8080.
     */
    public SocketLoadBalancerInfo(int clientId, String businessId, BusinessType type) {
        super(clientId, businessId, type);
    }

    public int getDestPort() {
        return destPort;
    }

    public int getSourcePort() {
        return sourcePort;
    }

    public InetSocketAddress getAddress() {
        return address;
    }
    
    @Override
    public String toString() {
        // Labels destPort as the proxy port and leaves out clientId and address, so two unequal
        // entries can print identically.
        return "{业务ID=" + getBusinessId() + ",业务类别=" + getType() + ",源端口=" + sourcePort + ",代理端口=" + destPort + "}";
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares. InetSocketAddress contributes through
        // its own hashCode, and a null address is handled by the builder.
        return new HashCodeBuilder(17, 37).append(clientId).append(businessId).append(type).append(destPort).append(sourcePort)
                .append(address).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match keeps equals symmetric if a subclass is ever added.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SocketLoadBalancerInfo rhs = (SocketLoadBalancerInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(clientId, rhs.clientId);
        builder.append(businessId, rhs.businessId);
        builder.append(type, rhs.type);
        builder.append(destPort, rhs.destPort);
        builder.append(sourcePort, rhs.sourcePort);
        builder.append(address, rhs.address);
        return builder.isEquals();
    }

}
