/*
 * Decides whether a relative HTTP path is already taken by a process other than the given one. A
 * standalone server asks its local HTTP runtime manager. Otherwise the load balancer's HTTP
 * manager is asked, and there is a conflict only when a registration for that path belongs to a
 * different business id.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.constant.BusinessType;
import com.fensalor.esb.base.control.IHTTPControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.lb.HTTPLoadBalancerInfo;
import com.fensalor.esb.base.lb.IHTTPLoadBalancerManager;
import com.fensalor.esb.base.runtime.IHTTPRuntimeManager;
import com.fensalor.esb.control.util.LicenseCheckUtil;

import java.io.IOException;

public class HTTPManager implements IHTTPControlManager {
	public boolean isURLConflict(String processId, String relativePath)
			throws ESBException {
		boolean result = false;
		if(LicenseCheckUtil.isStandaloneServer()){
			IHTTPRuntimeManager httpRuntimeManager = CommInvoker.getLocalService(IHTTPRuntimeManager.class);
			result = httpRuntimeManager.isURLConflict(processId, relativePath);
		} else {
			IHTTPLoadBalancerManager manager = null;
            try{
                manager = InterfaceManager.getDefault()
                        .getLoadBalancer().getHTTPLoadBalancerManager();
            } catch (IOException e) {
               // An IOException while reaching the load balancer is turned into an ESBException
               // with the control-center code.
               throw new ESBException(ExceptionCode.CTRL_CENTER,e); 
            }
			HTTPLoadBalancerInfo httpLBInfo = manager.getRegisteredClientInfo(BusinessType.PROCESS, relativePath);
			// A registration whose business id equals processId is the caller's own path and so is
			// no conflict. For example, path /order held by process A conflicts for process B but
			// not for A.
			if(httpLBInfo != null && !(httpLBInfo.getBusinessId().equals(processId))){
				result = true;
			}
		}
		return result;
	}
}
