package com.fensalor.esb.base.domain.model.delta;

/**
 * 增量类型
 */
public enum DeltaType {
    /** 新增一个父域 */
    ADD_PARENT_DOMAIN,
    /** 新增一个子域 */
    ADD_SUB_DOMAIN,
    /** 增加一个服务器 */
    ADD_SERVER,
    /** 增加一个代理 */
    ADD_AGENT,
    /** 更新域信息 */
    UPDATE,
    /** 删除一个父域 */
    DELETE_PARENT_DOMAIN,
    /** 删除一个子域 */
    DELETE_SUB_DOMAIN,
    /** 删除一个服务器 */
    DELETE_SERVER,
    /** 删除一个代理 */
    DELETE_AGENT,

    /** 节点启动通知 */
    RUNNING, 
    /** 节点停止通知 */
    STOPED 
}
