package com.fensalor.esb.base.runtime.debug.command;

/**
 * 私有debug命令，放在esb管控侧；
 * 
 */
public interface PrivateCmd {

    /**
     * 获取该命令所在的服务器Id；
     * 
     * @return
     */
    public int getServerId();
}
