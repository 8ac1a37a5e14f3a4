/*
 * Declares JVM info queries in two forms: one for a runtime server chosen by int id, and one for
 * other servers chosen by their ClusterRole.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.common.model.JVMInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.product.ClusterRole;

@ImplClass(className = "com.fensalor.esb.control.manager.SysInfoControlManager")
public interface ISysInfoControlManager {
    public JVMInfo queryRuntimeJVMInfo(int runtimeId) throws ESBException;

    public JVMInfo queryOthersJVMInfo(ClusterRole type)throws ESBException;

}
