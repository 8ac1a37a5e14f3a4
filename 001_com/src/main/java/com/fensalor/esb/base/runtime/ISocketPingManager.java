package com.fensalor.esb.base.runtime;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;

/**
 * 判断某个端口是否被占用。
 * 
 */
@ImplClass(className="com.fensalor.esb.runtime.common.SocketPingManager")
public interface ISocketPingManager {

    /**
     * 判断某个端口是否被占用。
     * 
     * @param port
     * @return 返回true，表示该端口可用； 返回false，表示该端口被占用。
     * @throws ESBException
     */
    public boolean isAvailable(Integer port) throws ESBException;
}
