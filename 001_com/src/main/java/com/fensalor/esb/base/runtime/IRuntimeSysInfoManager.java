/*
 * Declares a single query returning a JVMInfo snapshot of runtime system information.
 */
package com.fensalor.esb.base.runtime;

import com.fensalor.esb.base.common.model.JVMInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

/**
 * Here the listener is given as a Class reference, where the SR managers give theirs as a
 * class-name string.
 */
@ImplClass(className = "com.fensalor.esb.base.common.SysInfoManager", aopListenerClass=ESBAopListener.class)
public interface IRuntimeSysInfoManager {

    /**
     * 查询运行时的Runtime.getRuntime()方法查询系统信息；
     * 
     * @return JVMInfo
     * @throws ESBException
     */
    public JVMInfo queryJVMInfo() throws ESBException;
}
