package com.fensalor.esb.control.status;

/**
 * 代理的状态
 */
public enum ProxyStatus
{
    /**
     * RUNNING is the status that the reassignment and balancing tasks select proxies by.
     */
    CONNECTED /* UDP通信失败的临时状态*/,

    INITIALIZING /* 主运行服务器在初始化进程时就会初始化控制代理*/,

    RUNNING /* 心跳检测成功*/,

    DISCONNECTED /* 心跳检测失败*/,

    STOPED /* 被主动停止*/
}
