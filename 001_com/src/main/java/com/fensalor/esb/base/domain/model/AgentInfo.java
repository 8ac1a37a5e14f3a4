/*
 * Agent node model; it adds nothing to AbstractNodeInfo and serves only as a distinct agent type.
 */
package com.fensalor.esb.base.domain.model;

/**
 * 代理的基本数据模型
 */
public class AgentInfo extends AbstractNodeInfo {

    private static final long serialVersionUID = 5892840022902226839L;

}
